package com.garvatra.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.velrerio.photocollage.dppictureeditor.pi1.R;

/**
 * Text entry for a text sticker. Done hands the text to ImageEditingActivity through Const and
 * the "sendfont" broadcast; the toggles set the style flags the new TextDraw is made with.
 */
public class TextEditActivityNew extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    EditText textInput;
    ToggleButton boldToggle;
    ToggleButton italicToggle;
    ToggleButton underlineToggle;
    ToggleButton shadowToggle;
    Button doneButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mosaic_text_edit);
        textInput = (EditText) findViewById(R.id.textInput);
        boldToggle = (ToggleButton) findViewById(R.id.boldToggle);
        italicToggle = (ToggleButton) findViewById(R.id.italicToggle);
        underlineToggle = (ToggleButton) findViewById(R.id.underlineToggle);
        shadowToggle = (ToggleButton) findViewById(R.id.shadowToggle);
        doneButton = (Button) findViewById(R.id.textDone);

        // An edit (a double tap on a text sticker) opens with that sticker's text. The flag is
        // used up here, so a later new text starts empty.
        if (Const.booleantext) {
            textInput.setText(Const.textstring);
            Const.booleantext = false;
        }

        boldToggle.setChecked(Const.bold);
        italicToggle.setChecked(Const.italic);
        underlineToggle.setChecked(Const.underline);
        shadowToggle.setChecked(Const.shadow);
        boldToggle.setOnCheckedChangeListener(this);
        italicToggle.setOnCheckedChangeListener(this);
        underlineToggle.setOnCheckedChangeListener(this);
        shadowToggle.setOnCheckedChangeListener(this);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Const.textstring = textInput.getText().toString();
                Const.fromtext = true;
                sendBroadcast(new Intent("sendfont"));
                finish();
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        switch (button.getId()) {
            case R.id.boldToggle:
                Const.bold = checked;
                break;
            case R.id.italicToggle:
                Const.italic = checked;
                break;
            case R.id.underlineToggle:
                Const.underline = checked;
                break;
            case R.id.shadowToggle:
                Const.shadow = checked;
                break;
        }
    }
}
