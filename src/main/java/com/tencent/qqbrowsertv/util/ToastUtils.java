/*
 * Collects small UI helpers: centred toasts built from the toast layout, opening a local file with
 * an ACTION_VIEW intent, reading the bitmap of an ImageView, and a pool that reuses inflated
 * animators. openFile reports a failed launch through showToast. AnimatorPool refills itself by
 * listening to the animators it creates.
 */
package com.tencent.qqbrowsertv.util;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqbrowsertv.R;

import java.io.File;
import java.util.LinkedList;

/**
 * 一个极简的Toast工具，显式指定Toast的显示时间
 */
public final class ToastUtils {

	public static void showToast(Context context, int resId, int duration) {
		showToast(context, context.getText(resId), duration);
	}

	public static void showToast(Context context, CharSequence sequence, int duration) {
		final Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(duration);

		// The root of the toast layout must be a TextView, or this cast throws.
		final TextView view = (TextView) View.inflate(context, R.layout.toast, null);
		view.setText(sequence);
		toast.setView(view);
		toast.show();
	}

	public static void openFile(Context context, String file, final String mimeType) {
		final Intent it = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets startActivity work from a context that is not an Activity, such as an
		// application context.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		final Uri u = Uri.fromFile(new File(file));

		// Without a MIME type, the system picks a handler from the file URI alone.
		if (TextUtils.isEmpty(mimeType)) {
			it.setData(u);
		} else {
			it.setDataAndType(u, mimeType);
		}

		try {
			context.startActivity(it);
		} catch (Exception e) {
			ToastUtils.showToast(context, R.string.browser_open_error, Toast.LENGTH_SHORT);
		}
	}
	
	public static Bitmap getBitmap(ImageView img) {  
		Drawable d = img.getDrawable();
		// Only a BitmapDrawable yields a bitmap; any other drawable, or none at all, returns null.
		if (d instanceof BitmapDrawable) {  
		    Bitmap bm = ((BitmapDrawable)d).getBitmap();
            return bm;
        } else {  
        	return null;
        }
    } 

	/**
	 * Reuses animators inflated from one resource; each animator it creates has the pool as its
	 * listener, so ending or cancelling puts it back for the next obtain.
	 */
	public static final class AnimatorPool implements Animator.AnimatorListener {
		private final Context context;
		private final LinkedList<Animator> pool;
		private final int animatorResId;

		public AnimatorPool(Context context, int animatorResId) {
			this.animatorResId = animatorResId;
			this.pool = new LinkedList<Animator>();
			// The application context keeps the pool from holding on to an Activity.
			this.context = context.getApplicationContext();
		}

		public final Animator obtain() {
			// Takes the oldest returned animator first, and inflates a new one only when the pool
			// is empty.
			Animator animator = pool.pollFirst();
			if (animator == null) {
				animator = AnimatorInflater.loadAnimator(context, animatorResId);
				animator.addListener(this);
			}
			return animator;
		}

		/**
		 * Drops only the pooled animators; running ones still rejoin the pool when they end,
		 * because the listener stays attached.
		 */
		public final void clear() {
			pool.clear();
		}

		@Override
		public final void onAnimationStart(Animator animation) {}

		@Override
		public final void onAnimationEnd(Animator animation) {
			// The contains check matters because a cancel is followed by an end callback: cancel
			// adds the animator, and end then skips it, so it is pooled once.
			if (!pool.contains(animation)) {
				pool.add(animation);
			}
		}

		@Override
		public final void onAnimationCancel(Animator animation) {
			pool.add(animation);
		}

		@Override
		public final void onAnimationRepeat(Animator animation) {}
	}
}
