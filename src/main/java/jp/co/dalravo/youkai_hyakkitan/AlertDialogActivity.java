/*
 * Hosts AlertDialogFragment, passing it this activity's intent extras as its arguments, and
 * exposes two public callbacks: the positive one starts the Youkai activity and the negative one
 * does nothing.
 */
package jp.co.dalravo.youkai_hyakkitan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * アラートダイアログを表示するアクティビティ
 */
public class AlertDialogActivity extends FragmentActivity {

    /**
     * Shows AlertDialogFragment with the "title" and "body" this activity was started with.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first so the support fragment manager is ready for the show call
        // below.
        super.onCreate(savedInstanceState);

        AlertDialogFragment fragment = new AlertDialogFragment();
        // getExtras is null when the activity was started without extras; the fragment then simply
        // gets no arguments.
        fragment.setArguments(getIntent().getExtras());
        fragment.show(getSupportFragmentManager(), "alert_dialog");
    }

    /**
     * 開く: ゲームを開く
     */
    public void onClickPositiveButton() {
        // The application context only names the package for the explicit Youkai component;
        // startActivity is still called on this activity.
        Intent intent = new Intent(getApplicationContext(), Youkai.class);
        startActivity(intent);
    }

    /**
     * 閉じる: 何もしない
     */
    public void onClickNegativeButton() {
    }
}
