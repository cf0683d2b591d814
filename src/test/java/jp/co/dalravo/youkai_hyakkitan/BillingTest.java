/*
 * Drives Youkai's billing statics in two forms. The async form calls a method, idles the main
 * looper so the callback runs, then reads a separate result method. The sync form blocks its
 * calling thread, so onWorker runs it on its own thread and releases the main looper while it
 * waits. IabHelper.setNextPurchasePaid decides whether the next purchase succeeds. The tests cover
 * setup, buying, consuming, and restoring a purchase that was left unconsumed before a relaunch.
 */
package jp.co.dalravo.youkai_hyakkitan;

import static jp.co.dalravo.youkai_hyakkitan.StartTest.idle;
import static jp.co.dalravo.youkai_hyakkitan.StartTest.launchYoukai;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.util.IabHelper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * In-app billing against the billing stand-in, which answers unpaid unless a test sets the next purchase paid.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	/**
	 * The single product id used throughout; getStaySKU and the purchase JSON must report it back.
	 */
	static final String SKU = "youkai.coin.100";

	// Runs a sync form on a worker thread, as the GL thread does; idles the main looper only while it waits on its semaphore.
	static int onWorker(Callable<Integer> call) throws Exception {
		// Polls every 5 ms until the worker ends. task.get then returns the callable's result or
		// rethrows its exception wrapped in an ExecutionException.
		FutureTask<Integer> task = new FutureTask<Integer>(call);
		Thread t = new Thread(task);
		t.start();
		while (t.isAlive()) {
			if (t.getState() == Thread.State.WAITING) {
				idle();
			}
			Thread.sleep(5);
		}
		return task.get();
	}

	@Test
	public void asyncSetupBuyAndConsume() {
		launchYoukai();
		assertEquals(Youkai.ASYNC_BEGINING, Youkai.beginBillingProcessAsync());
		idle();
		assertEquals(0, Youkai.beginBillingProcessAsyncResult());

		// An unpaid request is still accepted (true), but it leaves no staying SKU and billing
		// stays ready.
		assertTrue(Youkai.requestBillingAsync(SKU, "unpaid"));
		idle();
		assertEquals("", Youkai.getStaySKU());
		assertTrue(Youkai.checkBillingOnReady());

		IabHelper.setNextPurchasePaid(true);
		assertTrue(Youkai.requestBillingAsync(SKU, "paid"));
		idle();
		System.out.println("bought: " + Youkai.getLastPurcahseJson());
		assertEquals(SKU, Youkai.getStaySKU());
		assertTrue(Youkai.getLastPurcahseJson().contains(SKU));
		// While a paid purchase awaits consumption, checkBillingOnReady is false; consuming clears
		// the SKU again.
		assertFalse(Youkai.checkBillingOnReady());

		assertEquals(Youkai.ASYNC_BEGINING, Youkai.consumeProcAsync());
		idle();
		assertEquals(1, Youkai.consumeProcAsyncResult());
		assertEquals("", Youkai.getStaySKU());
		assertEquals(0, Youkai.reQueryInventory());
	}

	@Test
	public void syncFormsBlockTheGlThreadUntilTheCallback() throws Exception {
		launchYoukai();
		assertEquals(0, onWorker(new Callable<Integer>() {
			public Integer call() {
				return Youkai.beginBillingProcess();
			}
		}));
		Callable<Integer> buy = new Callable<Integer>() {
			public Integer call() {
				return Youkai.requestBilling(SKU, "sync");
			}
		};
		// The sync form returns -1 for the unpaid outcome; the same callable returns 0 once the
		// next purchase is set paid.
		assertEquals(-1, onWorker(buy));
		IabHelper.setNextPurchasePaid(true);
		assertEquals(0, onWorker(buy));
		assertEquals(SKU, Youkai.getStaySKU());
		assertEquals(1, onWorker(new Callable<Integer>() {
			public Integer call() {
				return Youkai.consumeProc();
			}
		}));
		assertEquals("", Youkai.getStaySKU());
		assertTrue(Youkai.checkBillingOnReady());
	}

	@Test
	public void unconsumedPurchaseIsRestoredOnNextLaunch() throws Exception {
		launchYoukai();
		Youkai.beginBillingProcessAsync();
		idle();
		Youkai.beginBillingProcessAsyncResult();
		IabHelper.setNextPurchasePaid(true);
		Youkai.requestBillingAsync(SKU, "left");
		idle();

		// The purchase is relaunched without consumeProc having run. Setup then returns 1 instead
		// of 0 and restores the SKU, which must still be consumable.
		launchYoukai();
		Callable<Integer> begin = new Callable<Integer>() {
			public Integer call() {
				return Youkai.beginBillingProcess();
			}
		};
		assertEquals(1, onWorker(begin));
		assertEquals(SKU, Youkai.getStaySKU());

		Youkai.consumeProcAsync();
		idle();
		assertEquals(1, Youkai.consumeProcAsyncResult());
		assertEquals(0, Youkai.reQueryInventory());
	}
}
