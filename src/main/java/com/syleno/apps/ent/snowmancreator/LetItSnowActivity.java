/*
 * Puts an EditImageView into the layout's editor frame and forwards each button's click to one
 * call on that view. Save is the only handler with logic of its own: it takes the view's snapshot
 * bitmap, writes it as a PNG into the app's external Pictures folder, and reports the outcome in a
 * toast.
 */
package com.syleno.apps.ent.snowmancreator;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's start: shows EditImageView and hands the taps on its controls to it.
 */
public class LetItSnowActivity extends Activity {

	private EditImageView m_editImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_let_it_snow);
		// The view is built in code rather than declared in the layout, so the other handlers
		// depend on onCreate having run first.
		m_editImageView = new EditImageView(this);
		((FrameLayout) findViewById(R.id.editor)).addView(m_editImageView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rendering starts again on every resume; the tests show a destroyed surface leaves no
		// render thread until pause and resume.
		m_editImageView.resumeThread();
	}

	public void onAddSnowman(View view) {
		m_editImageView.addProps(R.drawable.prop_snowman);
	}

	public void onAddHat(View view) {
		m_editImageView.addProps(R.drawable.prop_hat);
	}

	public void onAddScarf(View view) {
		m_editImageView.addProps(R.drawable.prop_scarf);
	}

	public void onAddText(View view) {
		// The view receives the EditText itself, not its string.
		m_editImageView.addText((EditText) findViewById(R.id.text));
	}

	public void onDelete(View view) {
		m_editImageView.delProps();
	}

	public void onRedo(View view) {
		m_editImageView.redoLastProps();
	}

	public void onClear(View view) {
		m_editImageView.clearProps();
	}

	public void onSave(View view) {
		Bitmap bitmap = m_editImageView.getSaveAsImage();
		// Before the view has a size the snapshot is null, so nothing is written and no toast
		// appears.
		if (bitmap == null) {
			return;
		}
		try {
			// createTempFile adds a unique part to the name, so repeated saves never overwrite
			// each other.
			File file = File.createTempFile("snowman_", ".png", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				// The finally closes the stream even when compress throws.
				out.close();
			}
			Toast.makeText(this, getString(R.string.saved, file.getPath()), Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			// This catches a failure either in creating the file or in closing it.
			Toast.makeText(this, R.string.save_failed, Toast.LENGTH_LONG).show();
		}
	}
}
