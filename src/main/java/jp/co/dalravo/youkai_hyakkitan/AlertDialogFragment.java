/*
 * Builds a two-button alert from the "title" and "body" fragment arguments and passes each button
 * press to the host activity, which must be an AlertDialogActivity or the cast fails. The
 * fragment's onStop runs when the dialog is dismissed or the host goes to the background, and it
 * finishes the host activity, so that activity lasts only as long as the dialog.
 */
package jp.co.dalravo.youkai_hyakkitan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * アラートダイアログを表示する
 */
public class AlertDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // If the arguments Bundle was never set, getArguments() returns null and this line throws.
        String title = getArguments().getString("title");
        String body = getArguments().getString("body");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.icon)
                .setTitle(title)
                .setPositiveButton("開く", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((AlertDialogActivity)getActivity()).onClickPositiveButton();
                        dismiss();
                    }
                })
                .setNegativeButton("閉じる", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((AlertDialogActivity)getActivity()).onClickNegativeButton();
                        dismiss();
                    }
                })
                .setMessage(body);
        return builder.create();
    }

    /**
     * ダイアログが閉じた後にアクティビティも終了させる
     */
    @Override
    public void onStop() {
        super.onStop();
        getActivity().finish();
    }
}
