/*
 * Base activity whose handleFailure passes a failed message to the inherited handleException.
 */
package com.alritro.nest.message.activity;

import android.content.Context;
import android.os.Message;

import com.alritro.nest.BasicActivity;

public class MessageBasicActivity extends BasicActivity {


	protected void handleFailure(Context context,Message msg){
		handleException(context,msg);
	}
}
