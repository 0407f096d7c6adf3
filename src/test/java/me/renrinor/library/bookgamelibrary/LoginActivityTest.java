/*
 * Drives the sign-in and registration screens under Robolectric through send, which fills the
 * email and password fields and clicks the button. The tests then check field errors, whether the
 * activity finished, and what the "MisPreferencias" preferences hold. RegistroActivity goes
 * through the same helper because it extends LoginActivity, as the bound on send requires.
 */
package me.renrinor.library.bookgamelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTest {

    /**
     * setup() takes the activity through create and resume so its views exist before they are
     * looked up. The activity is returned right after the click, so callers check whatever follows
     * it.
     */
    private static <T extends LoginActivity> T send(Class<T> screen, String email, String password) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        ((EditText) activity.findViewById(R.id.et_email)).setText(email);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_entrar).performClick();
        return activity;
    }

    @Test
    public void registrationStoresTheAccountAndAnEmptyFieldSendsNothing() throws Exception {
        // An empty password is refused in place: the field shows an error and the progress view
        // stays GONE.
        RegistroActivity empty = send(RegistroActivity.class, "luis@example.org", "");
        assertNotNull(((EditText) empty.findViewById(R.id.et_password)).getError());
        assertEquals(View.GONE, empty.findViewById(R.id.login_progress).getVisibility());

        RegistroActivity activity = send(RegistroActivity.class, "luis@example.org", "secreta");
        await(activity::isFinishing);
        assertEquals("luis@example.org", prefs("MisPreferencias").getString("email", ""));
        assertEquals("secreta", prefs("MisPreferencias").getString("password", ""));
        assertFalse(prefs("MisPreferencias").getString("token", "").isEmpty());
    }

    @Test
    public void aWrongPasswordStaysAndARightOneStoresTheSession() throws Exception {
        await(send(RegistroActivity.class, "marta@example.org", "clave")::isFinishing);
        // Clearing after registering means that anything stored later was written by the login
        // alone.
        prefs("MisPreferencias").edit().clear().commit();

        LoginActivity wrong = send(LoginActivity.class, "marta@example.org", "otra");
        // The expected text is the message that StandInServer's user/login answer gives when the
        // password doesn't match the registered one.
        awaitToast("Email o contraseña incorrectos");
        assertFalse(wrong.isFinishing());
        assertEquals("", prefs("MisPreferencias").getString("email", ""));

        LoginActivity right = send(LoginActivity.class, "marta@example.org", "clave");
        await(right::isFinishing);
        assertEquals("marta@example.org", prefs("MisPreferencias").getString("email", ""));
        assertEquals("clave", prefs("MisPreferencias").getString("password", ""));
        assertTrue(prefs("MisPreferencias").getString("token", "").length() > 0);
    }
}
