/*
 * Checks a toast's opacity over time by setting its clock directly.
 */
package app.ui2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ToastTest {

    @Test
    public void toastStaysForItsLengthThenFades() {
        Toast toast = new Toast.Factory.Builder().fadingDuration(2f).build()
                .create("[#CCFFCC]Friend added![]", Toast.Length.LONG);
        toast.time = 3.5f;
        // The asserted values fit a linear 2 s fade that starts at 3.5 s, so at 4.5 s half of it
        // has passed.
        assertEquals(1f, toast.alpha(), 0f);
        toast.time = 4.5f;
        assertEquals(0.5f, toast.alpha(), 1e-6f);
        // Once faded out, update draws nothing (this test has no GL).
        toast.update(1.5f);
        assertEquals(0f, toast.alpha(), 0f);
    }
}
