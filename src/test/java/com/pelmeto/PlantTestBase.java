package com.pelmeto;

import org.junit.After;
import org.junit.Before;

/**
 * A test with a TestPlant of its own: the test (or its @Before) sets mPlant, whose gateway is stopped
 * after the test. Configured: an IP plant (TestPlant.configure(false)) is set up before each test.
 */
public abstract class PlantTestBase extends AppTestBase {

    protected TestPlant mPlant;

    @After
    public void stopPlant() throws Exception {
        if (mPlant != null) mPlant.stop();
    }

    public abstract static class Configured extends PlantTestBase {

        @Before
        public void configurePlant() throws Exception {
            mPlant = TestPlant.configure(false);
        }
    }
}
