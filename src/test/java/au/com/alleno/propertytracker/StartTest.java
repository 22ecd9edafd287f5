package au.com.alleno.propertytracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import au.com.alleno.propertytracker.fragments.LoginFragment;

import java.util.List;

import org.junit.Test;

/** The app's start, as the README runs it: with no session stored, the login form shows. */
public class StartTest extends AppTestBase {

    @Test
    public void startShowsTheLoginForm() {
        launch();
        List<String> texts = texts(activity.getWindow().getDecorView());
        System.out.println("First screen: " + texts);
        assertNotNull(fragment(LoginFragment.class));
        assertEquals("Property Tracker", activity.getSupportActionBar().getTitle());
        assertEquals(List.of("Log in", "Forgot your password?", "Property Tracker"), texts);
    }
}
