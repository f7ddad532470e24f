/*
 * Holds a tab's name, channel id and layout view, defaulting to empty, -1 and null.
 */
package com.solrivik.bida.bean;

import android.widget.RelativeLayout;

public class AgentTab {
	 public String name = "";
	 public int channelId = -1;
	 public RelativeLayout layout = null;
}
