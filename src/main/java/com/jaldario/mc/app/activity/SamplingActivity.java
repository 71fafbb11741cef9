package com.jaldario.mc.app.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.jaldario.mc.app.R;

/**
 * Shows the sampling chart passed in the extra "samplingByte" (the image bytes from PrintReport)
 * at full size.
 */
public class SamplingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sampling);

		ImageView imageView = (ImageView) findViewById(R.id.sampling_full_imageView);
		byte[] samplingByte = getIntent().getByteArrayExtra("samplingByte");
		if (samplingByte != null) {
			imageView.setImageBitmap(BitmapFactory.decodeByteArray(samplingByte, 0,
					samplingByte.length));
		}
	}
}
