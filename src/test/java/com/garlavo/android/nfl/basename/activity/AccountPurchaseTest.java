package com.garlavo.android.nfl.basename.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;

import com.garlavo.android.nfl.AppTestSupport;
import com.garlavo.android.nfl.library.NFLAccountManager;
import com.garlavo.android.nfl.library.bean.account.NFLPackages;
import com.garlavo.android.nfl.library.widget.Dropdown;
import com.garlavo.android.nfl.shaw.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;

import stub.server.StubServer;

/**
 * Buying a package from the account page of a signed-in user without a subscription: the
 * package list (phone) or purchase page (tablet), the billing form and its checks, the stand-in's
 * billing answer (unpaid until this test sets it paid), the account subscribed.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPurchaseTest {

    /**
     * Set by each test's start and stopped after it.
     */
    private StubServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the dropdown as a tap does and picks the item of that text. */
    private static void choose(Activity screen, int dropdown, String text) {
        Dropdown view = screen.findViewById(dropdown);
        // Cleared first, so the latest dialog is the list this tap opens.
        ShadowAlertDialog.reset();
        // The test relies on an up event alone making the dropdown show its items.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        AlertDialog items = ShadowAlertDialog.getLatestAlertDialog();
        // The item is chosen by its position among the dialog's item texts.
        shadowOf(items).clickOnItem(Arrays.asList(shadowOf(items).getItems()).indexOf(text));
        // The dropdown must show the chosen text afterwards.
        assertEquals(text, view.getText().toString());
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private static String error(Activity screen, int field) {
        CharSequence error = ((EditText) screen.findViewById(field)).getError();
        return error == null ? null : error.toString();
    }

    /** Submits the form; returns the error of the field that failed its check. */
    private static String submit(Activity screen, int submit, int field) {
        screen.findViewById(submit).performClick();
        // Only the named field's error is read, so the field passed must be the one whose check
        // fails.
        return error(screen, field);
    }

    /** Fills the billing form field by field, each check seen on the way; submitting it is refused until paid. */
    private void fillAndPay(Activity form, int submit) {
        // The first submit, with nothing chosen, fails on country; later errors appear as earlier
        // fields pass.
        assertEquals(form.getString(R.string.ACCOUNT_SUB_ERROR_COUNTRY), submit(form, submit, R.id.country));
        choose(form, R.id.country, "United States");
        type(form, R.id.address1, "1 Main St");
        type(form, R.id.city, "Green Bay");
        assertEquals(form.getString(R.string.ACCOUNT_SUB_ERROR_STATE), submit(form, submit, R.id.state));
        choose(form, R.id.state, "Wisconsin");
        // Four digits are refused, and five pass.
        type(form, R.id.zip, "5430");
        assertEquals(form.getString(R.string.ACCOUNT_SUB_ERROR_ZIP_INVALID), submit(form, submit, R.id.zip));
        type(form, R.id.zip, "54304");
        choose(form, R.id.cardType, form.getString(R.string.ACCOUNT_SUB_CARD_TYPE_VISA));
        type(form, R.id.cardHolder, "Ned Stark");
        // With Visa chosen, a number starting with 5 is refused and one starting with 4 passes.
        type(form, R.id.cardNumber, "5111111111111111");
        assertEquals(form.getString(R.string.ACCOUNT_SUB_ERROR_CARD_NUMBER_INVALID), submit(form, submit, R.id.cardNumber));
        type(form, R.id.cardNumber, "4111111111111111");
        choose(form, R.id.cardExpMonth, "12");
        // Next year keeps the expiry in the future whatever the run date.
        choose(form, R.id.cardExpYear, String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1));

        form.findViewById(submit).performClick();
        dialog(form, R.string.ACCOUNT_SUB_DLG_TITLE_FAILED).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Dismissing the failure keeps the form open for another try, and the account stays
        // without a subscription.
        assertFalse(form.isFinishing());
        assertFalse(NFLAccountManager.getAccount().hasSubscription());

        server.setPaid(true);
        form.findViewById(submit).performClick();
    }

    /** The alert of that title, once it shows. */
    private static AlertDialog dialog(Activity screen, int title) {
        String text = screen.getString(title);
        // Waits until the latest alert carries the title; String.valueOf turns a missing title
        // into "null", which never matches.
        AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && text.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A signed-in user without a subscription, on the account page the app opens at start. */
    private Activity[] accountPage() throws Exception {
        // Signing in before the launch makes the start-up find a user without a subscription and
        // open the account page after the main screen.
        server = AppTestSupport.startServer("basename");
        AppTestSupport.signIn("nosub", "nosub1");
        Activity main = AppTestSupport.launchToMain();
        // Index 0 is the main screen and index 1 the account page.
        return new Activity[]{main, AppTestSupport.startNext()};
    }

    private static View purchaseButton(ViewGroup rows, String sku) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View button = rows.getChildAt(i).findViewById(R.id.purchase);
            // Each row's purchase button carries its package as its tag, matched here by SKU.
            if (((NFLPackages.NFLPackage) button.getTag()).getSku().equals(sku)) {
                return button;
            }
        }
        throw new AssertionError("no package " + sku);
    }

    @Test
    public void phoneBuysFromThePackageListThroughTheBillingForm() throws Exception {
        Activity[] screens = accountPage();
        Activity account = screens[1];
        // On the phone, subscribing opens the package list.
        account.findViewById(R.id.account_SubscribeBtn).performClick();
        Activity packages = AppTestSupport.startNext();
        assertEquals(AccountPackagesActivity.class, packages.getClass());
        purchaseButton(packages.findViewById(R.id.account_PackagesContainer), "SEASON_PLUS").performClick();
        Activity form = AppTestSupport.startNext();
        assertEquals(AccountSubscriptionActivity.class, form.getClass());

        fillAndPay(form, R.id.submit);
        // On the phone, a paid purchase opens a result screen.
        Activity result = AppTestSupport.startNext();
        assertEquals(AccountSubscriptionResultActivity.class, result.getClass());
        assertEquals("SEASON_PLUS", NFLAccountManager.getAccount().getSubscription());
        result.findViewById(R.id.closed).performClick();
        // Closing the result finishes it; results then go back down the stack, newest first, until
        // the account page finishes while the main screen stays.
        AccountSignInTest.deliverResult(form, result);
        AccountSignInTest.deliverResult(packages, form);
        AccountSignInTest.deliverResult(account, packages);
        assertTrue(account.isFinishing());
        AccountSignInTest.deliverResult(screens[0], account);
        assertFalse(screens[0].isFinishing());
    }

    @Test
    public void phoneSubscribeSignedOutSignsInFirstThenOpensThePackages() throws Exception {
        server = AppTestSupport.startServer("basename");
        AppTestSupport.launchToMain();
        Activity account = AppTestSupport.startNext();
        account.findViewById(R.id.account_SubscribeBtn).performClick();
        // Signed out, subscribing first asks the user to sign in, and the positive button accepts.
        dialog(account, R.string.ACCOUNT_SUB_PROMPT_DLG_TITLE).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity signIn = AppTestSupport.startNext();
        AccountSignInTest.webLogin(signIn, "nosub", "nosub1");
        // The sign-in screen finishes by itself once the web login completes.
        AppTestSupport.idleUntil(signIn::isFinishing);
        AccountSignInTest.deliverResult(account, signIn);
        // Once the sign-in result is delivered, the account page goes on to the package list.
        assertEquals(AccountPackagesActivity.class, AppTestSupport.startNext().getClass());
    }

    /**
     * A large landscape screen brings up the tablet screens.
     */
    @Test
    @Config(qualifiers = "sw720dp-land")
    public void tabletBuysFromThePurchasePageThroughTheBillingForm() throws Exception {
        Activity[] screens = accountPage();
        Activity account = screens[1];
        account.findViewById(R.id.subscribe).performClick();
        Activity page = AppTestSupport.startNext();
        assertEquals(AccountPackageAcitvity_Tablet.class, page.getClass());
        // the purchase page's button for the Season Pass Plus
        Object bridge = shadowOf((WebView) page.findViewById(R.id.web_view)).getJavascriptInterface("AndroidFunction");
        // The page's script reaches the app through the object registered as AndroidFunction, and
        // the test calls its purchase callback by reflection, as the page's button would.
        Method callback = bridge.getClass().getMethod("androidPurchaseCallback", String.class, String.class, String.class, String.class);
        // The method must carry the annotation, or a page could not call it on API 17 and above.
        assertTrue(callback.isAnnotationPresent(JavascriptInterface.class));
        // The bridge's class need not be public, so access is forced.
        callback.setAccessible(true);
        callback.invoke(bridge, "101", "season", "SEASON_PLUS", "US");
        Activity form = AppTestSupport.startNext();
        assertEquals(AccountSubscriptionActivity_Tablet.class, form.getClass());

        fillAndPay(form, R.id.submitBtn);
        // The tablet form reports success in a dialog instead of a result screen, and its negative
        // button closes the form.
        dialog(form, R.string.ACCOUNT_SUB_DLG_TITLE_SUCCESS).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idleUntil(form::isFinishing);
        assertEquals("SEASON_PLUS", NFLAccountManager.getAccount().getSubscription());
        // Results go back down the stack as on the phone.
        AccountSignInTest.deliverResult(page, form);
        AccountSignInTest.deliverResult(account, page);
        assertTrue(account.isFinishing());
        AccountSignInTest.deliverResult(screens[0], account);
        assertFalse(screens[0].isFinishing());
    }
}
