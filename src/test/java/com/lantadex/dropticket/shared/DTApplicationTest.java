/*
 * Tests that the application object and its context can be reached statically, both being the same
 * instance Robolectric created.
 */
package com.lantadex.dropticket.shared;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DTApplicationTest {
    @Test
    public void theApplicationContextIsReachableWithoutAContext() {
        // assertSame checks identity, so a copy or a wrapper would fail.
        assertSame(RuntimeEnvironment.getApplication(), DTApplication.getInstance());
        assertSame(RuntimeEnvironment.getApplication(), DTApplication.getAppContext());
    }
}
