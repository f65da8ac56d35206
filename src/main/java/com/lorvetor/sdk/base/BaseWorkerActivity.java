package com.lorvetor.sdk.base;

import android.app.Activity;

/**
 * Base Activity of the SDK's own screens.
 */
public abstract class BaseWorkerActivity extends Activity {
}
