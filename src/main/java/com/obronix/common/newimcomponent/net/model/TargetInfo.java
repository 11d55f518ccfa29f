/*
 * Pairs a target id with a conversation type; @Keep stops code shrinking from removing or renaming
 * its snake_case fields.
 */
package com.obronix.common.newimcomponent.net.model;

import androidx.annotation.Keep;

@Keep
public class TargetInfo {
	private long target_id;
	private int conv_type;

	public TargetInfo(long target_id, int conversationType) {
		this.target_id = target_id;
		this.conv_type = conversationType;
	}
}
