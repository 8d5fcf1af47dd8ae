/*
 * Shows a single screen of centred welcome text with a tappable link, built in code from an HTML
 * string instead of a layout resource.
 */
package com.renterex.autohue.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.widget.TextView;

public class InfoActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView msg = new TextView(this);
        msg.setText(Html.fromHtml("<html>\n" +
                "<body> <p align=\"center\">Thanks for installing AutoHue!<br><br>\n" +
                "To start controlling your Hue or LIFX lights open Tasker or Locale and select this plugin.<br>\n" +
                "In tasker you can find it in the Plugin section.<br><br>\n" +
                "Have fun experimenting!<br><br>\n" +
                "\n" +
                "<b><a href=\"http://lights-plugin.example\">More info & Tutorials</a></b></p></body>\n" +
                "</html>"));

        // setContentView gives a bare view full-screen layout, so this gravity centres the text on
        // the whole screen.
        msg.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        // Html.fromHtml renders the anchor, but taps on it do nothing unless LinkMovementMethod is
        // set.
        msg.setMovementMethod(LinkMovementMethod.getInstance());
        setContentView(msg);
    }
}
