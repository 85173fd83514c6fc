/*
 * Drives the login dialogs through the client's server callbacks and checks the messages sent
 * back. Logging in sends the name with the password's hash, stores both and activates the login
 * button, and a stored login is sent by itself on the next identify. Register and forgot-password
 * both reach the Set Password dialog on a positive answer, and logout clears the stored login
 * after a confirmation.
 */
package in.b202.card28;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.b202.card28.Deck.PrefMgr;
import lib.Util.EncryptUtils;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends TableTest {
    /**
     * The hash the client is expected to send in place of the password typed in logIn.
     */
    private static final String SECRET_MD5 = "5eb65d433a752f20d1da4eb86c784c8a";

    private void openLogin() {
        start();
        client.idenifyPlayer();
        await(() -> dialogShowing("User Name"));
    }

    private static void type(int id, String text) {
        ((TextView) inDialog(id)).setText(text);
    }

    private static void click(int id) {
        inDialog(id).performClick();
    }

    /**
     * Null while the field has no error, so awaits can poll it.
     */
    private static String error(int id) {
        CharSequence error = ((TextView) inDialog(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * The join message is the command, the name and the password hash, separated by single spaces.
     */
    private void logIn() {
        openLogin();
        type(R.id.nameinput, "ann@example.com");
        type(R.id.password_text, "secret");
        click(R.id.unamebutton);
        expect("joinSession ann@example.com " + SECRET_MD5);
    }

    @Test
    public void logsInWithTheNameAndTheMd5OfThePassword() {
        logIn();
        client.loginSuccess(1);
        // A successful login closes the dialog, and seat 0 then shows Waiting until seating
        // arrives.
        await(() -> !latestDialog().isShowing());

        assertEquals("Waiting", text(R.id.player0, R.id.pName));
        assertTrue(activity.findViewById(R.id.loginButton).isActivated());
        // The stored login is the pair of name and hash, the same values the join message carried.
        assertEquals(Arrays.asList("ann@example.com", SECRET_MD5), PrefMgr.getInstance().getLoginDetails());
    }

    @Test
    public void anEmptyFieldSendsNothing() throws InterruptedException {
        openLogin();
        type(R.id.nameinput, "ann@example.com");
        click(R.id.unamebutton);
        // With the password left empty nothing goes out and the button stays enabled for another
        // try.
        assertNothingSent();
        assertTrue(inDialog(R.id.unamebutton).isEnabled());
    }

    @Test
    public void anInvalidLoginShowsTheError() {
        logIn();
        client.invalidLogin("ann@example.com");
        await(() -> error(R.id.password_text) != null);
        assertEquals("Login/password incorrect. Try again", error(R.id.password_text));
        assertTrue(latestDialog().isShowing());
    }

    @Test
    public void aSavedLoginIsSentByItselfOnTheNextIdentify() {
        start();
        // With a stored login, identify sends it straight away without opening the dialog.
        PrefMgr.getInstance().saveLoginDetails("bob@example.com", SECRET_MD5);
        client.idenifyPlayer();
        expect("joinSession bob@example.com " + SECRET_MD5);
    }

    @Test
    public void registerChecksTheFormThenSetsThePassword() throws InterruptedException {
        openLogin();
        click(R.id.register);
        await(() -> dialogShowing("Register User"));

        type(R.id.uName, "carol");
        // The e-mail field is checked first; once it passes, a blank first name is reported next.
        click(R.id.unamebutton);
        assertEquals("Enter valid e-mail", error(R.id.uName));
        type(R.id.uName, "carol@example.com");
        type(R.id.last_name, "King");
        click(R.id.unamebutton);
        assertEquals("Cannot be blank", error(R.id.first_name));
        assertNothingSent();

        type(R.id.first_name, "Carol");
        click(R.id.unamebutton);
        // Only a fully valid form sends addUser with e-mail, first name and last name.
        expect("addUser carol@example.com Carol King");

        // A negative answer marks the e-mail field as already taken.
        client.addUserSuccssful(false, "carol@example.com");
        // the field still holds its earlier error until the answer arrives
        await(() -> "User already exists".equals(error(R.id.uName)));

        client.addUserSuccssful(true, "carol@example.com");
        await(() -> dialogShowing("Set Password"));
    }

    @Test
    public void forgotPasswordSendsTheUserAndTakesEitherAnswer() {
        openLogin();
        click(R.id.forgotpassword);
        await(() -> inDialog(R.id.sendOTPButton) != null);
        type(R.id.uName, "dan@example.com");
        click(R.id.sendOTPButton);
        expect("forgotPassword dan@example.com");

        // The same callback answers forgot-password, where false marks the user as unknown and
        // leaves the game running.
        client.addUserSuccssful(false, "dan@example.com");
        await(() -> "Invalid user".equals(error(R.id.uName)));
        assertFalse(activity.isFinishing());

        client.addUserSuccssful(true, "dan@example.com");
        await(() -> dialogShowing("Set Password"));
    }

    @Test
    public void setPasswordNeedsMatchingPasswordsAndReportsTheOtpCheck() throws InterruptedException {
        openLogin();
        // A positive answer opens Set Password even without the register form.
        client.addUserSuccssful(true, "erin@example.com");
        await(() -> dialogShowing("Set Password"));

        type(R.id.otp, "4711");
        type(R.id.password, "secret");
        type(R.id.pass_confirm, "secrets");
        click(R.id.confirm_button);
        assertEquals("Passwords don't match", error(R.id.pass_confirm));
        assertNothingSent();

        type(R.id.pass_confirm, "secret");
        click(R.id.confirm_button);
        // setPassword carries the user, the code typed and the hash of the new password.
        expect("setPassword erin@example.com 4711 " + EncryptUtils.md5Java("secret"));

        client.otpVerificationResponse(false);
        await(() -> {
            // The failure is set on the code field's surrounding layout, not on the text field
            // itself.
            com.google.android.material.textfield.TextInputLayout otp = inDialog(R.id.otp_layout);
            return otp != null && "Error setting password".equals(String.valueOf(otp.getError()));
        });

        client.otpVerificationResponse(true);
        await(() -> dialogShowing("Set Password") && inDialog(android.R.id.message) != null);
        assertEquals("Password set successfully", dialogMessage());
    }

    @Test
    public void logoutAsksThenClearsTheLoginAndTellsTheServer() {
        logIn();
        client.loginSuccess(1);
        await(() -> activity.findViewById(R.id.loginButton).isActivated());

        activity.findViewById(R.id.loginButton).performClick();
        await(() -> dialogShowing("Logout"));
        press(DialogInterface.BUTTON_POSITIVE);

        // Confirming sends quitGame 0 with a trailing space, then deactivates the button and
        // resets the stored login to two empty strings.
        expect("quitGame 0 ");
        assertFalse(activity.findViewById(R.id.loginButton).isActivated());
        assertEquals(Arrays.asList("", ""), PrefMgr.getInstance().getLoginDetails());
    }
}
