package me.renrinor.library.bookgamelibrary;

/**
 * Registration screen: the login form and flow, posted to the story server's registration
 * endpoint.
 */
public class RegistroActivity extends LoginActivity {

    @Override
    protected String getEndpoint() {
        return "user/registro";
    }
}
