package com.dravanex.qnble.blemanage.profile;

import androidx.core.app.JobIntentService;

/**
 * Base of the scale connection services: queued work, handled one intent at a time in onHandleWork.
 */
public abstract class BleProfileService extends JobIntentService {
}
