/*
 * Checks how ErrorMessages turns error codes into text. A known code maps to its string resource,
 * while a code with no message gets its number appended in the form "(Api:987654)".
 */
package errors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantadex.dtmodule.DTErrorDataView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.res.StringResources;

@RunWith(RobolectricTestRunner.class)
public class ErrorMessagesTest {
    @Test
    public void renewalErrorCodesReadAsTheServersErrorTexts() {
        assertEquals(RuntimeEnvironment.getApplication().getString(StringResources.error_no_connection_message),
                ErrorMessages.getInstance().getMessage(DTErrorDataView.DT_ERROR_NO_CONNECTION));
        assertTrue(ErrorMessages.getInstance().getMessage(987654).endsWith("(Api:987654)"));
    }
}
