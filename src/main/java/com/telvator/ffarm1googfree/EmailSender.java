/*
 * Sends an email by building a send-action intent with one recipient, a subject and body text,
 * typed as an RFC 822 message so the chooser lists mail apps.
 */
package com.telvator.ffarm1googfree;

import android.app.Activity;
import android.content.Intent;

public class EmailSender 
{
	
	private Activity mDynamicParent = null;

public EmailSender( Activity activ)
{
	   mDynamicParent = activ;
}

public void send(String textTo, String textSub, String textMessage)
   {
	    final Intent email = new Intent(android.content.Intent.ACTION_SEND);
        email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{textTo});
        email.putExtra(android.content.Intent.EXTRA_SUBJECT, textSub);
        email.putExtra(android.content.Intent.EXTRA_TEXT, textMessage);
        email.setType("message/rfc822");
        // The chooser title is empty, and the activity given to the constructor must not be null.
        mDynamicParent.startActivity(Intent.createChooser(email, ""));
   }
}
