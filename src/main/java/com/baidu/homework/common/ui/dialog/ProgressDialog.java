package com.baidu.homework.common.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.homework.common.ui.dialog.core.AlertDialog;
import com.dradenor.lib.R;

import java.text.NumberFormat;

/**
 * 进度框。
 * 支持进度条模式、菊花形状模型
 *
 */
public class ProgressDialog extends AlertDialog {

	/**
	 * 对话框的样式
	 */
	public int progressStyle = 0;

	public ProgressBar progressBar;
	public TextView messageText;
	public boolean indeterminate;
	public CharSequence message;
	public int progress;
	public int secondaryProgress;
	public int max;
	public Drawable progressDrawable;
	public Drawable indeterminateDrawable;

	public TextView numberText;
	public TextView percentText;
	public String progressFormat;
	public NumberFormat percentFormat;

	/**
	 * Increments received before onCreate, while progressBar is null; onCreate applies them once
	 * the bar exists.
	 */
	public int pendingProgress;
	public int pendingSecondaryProgress;

	public Handler progressHandler;

	/**
	 * True between onStart and onStop.
	 */
	public boolean started;

	/**
	 * 创建并显示一个对话框
	 * @param context 上下文
	 * @param title 标题
	 * @param message 内容
	 * @param indeterminate 是否为不确定进度模式
	 * @param cancelable 是否有取消事件
	 * @param onCancelListener 取消事件监听
	 * @return 返回对象
	 */
	public static ProgressDialog showDialog(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(onCancelListener);
		// The style is set before show() because onCreate reads it to choose the layout and
		// handler.
		dialog.setProgressStyle(1);
		dialog.setFullscreen(true);
		dialog.show();
		return dialog;
	}

	/**
	 * 构造一个对话框
	 * @param context 上下文
	 */
	public ProgressDialog(Context context) {
		super(context, R.style.common_alert_dialog_theme);
	}

	/**
	 * 构造对话框
	 * @param context 上下文
	 * @param theme 主题
	 */
	public ProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 增加Secondary进度条数值
	 * @param diff 进度条数值
	 */
	public void incrementSecondaryProgressBy(int diff) {
		// Before onCreate the bar is null, so the diff is accumulated in pendingSecondaryProgress.
		if (progressBar != null) {
			progressBar.incrementSecondaryProgressBy(diff);
			notifyProgressChanged();
		} else {
			pendingSecondaryProgress += diff;
		}
	}

	/**
	 * 设置对话框内容
	 */
	@Override
	public void setMessage(CharSequence message) {
		if (progressBar != null) {
			// Style 1 shows the message through the AlertDialog itself; messageText is only found
			// in the style 0 layout.
			if (progressStyle == 1) {
				super.setMessage(message);
			} else {
				messageText.setText(message);
			}
		} else {
			this.message = message;
		}
	}

	/**
	 * 增加进度条数值
	 * @param diff 进度条数值
	 */
	public void incrementProgressBy(int diff) {
		if (progressBar != null) {
			progressBar.incrementProgressBy(diff);
			notifyProgressChanged();
		} else {
			pendingProgress += diff;
		}
	}

	/**
	 * Notify the handler to update the number and percent texts
	 */
	public final void notifyProgressChanged() {
		// progressHandler is created in onCreate only for style 1, so the style must stay as it
		// was at onCreate.
		if (progressStyle == 1) {
			progressHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * 设置是否为不确定进度模式。
	 * 菊花样式，progress 无意义
	 * @param indeterminate 是否为不确定进度模式
	 */
	public void setIndeterminate(boolean indeterminate) {
		if (progressBar != null) {
			progressBar.setIndeterminate(indeterminate);
		} else {
			this.indeterminate = indeterminate;
		}
	}

	/**
	 * 设置菊花形状图
	 * @param d 图片
	 */
	public void setIndeterminateDrawable(Drawable d) {
		if (progressBar != null) {
			progressBar.setIndeterminateDrawable(d);
		} else {
			this.indeterminateDrawable = d;
		}
	}

	/**
	 * 设置进度条
	 * @param value 数值
	 */
	public void setProgress(int value) {
		// Before onCreate the bar is null, so the value is only stored in progress.
		if (progressBar != null) {
			progressBar.setProgress(value);
			notifyProgressChanged();
		} else {
			progress = value;
		}
	}

	/**
	 * 设置进度条最大值
	 * @param max 数值
	 */
	public void setMax(int max) {
		if (progressBar != null) {
			progressBar.setMax(max);
			notifyProgressChanged();
		} else {
			this.max = max;
		}
	}

	/**
	 * 设置进度条形状图
	 * @param d 图片
	 */
	public void setProgressDrawable(Drawable d) {
		if (progressBar != null) {
			progressBar.setProgressDrawable(d);
		} else {
			progressDrawable = d;
		}
	}

	/**
	 * 设置进度条的样式，默认为菊花
	 *
	 * @param style 0 为菊花样式，1 为水平进度条样式
	 */
	public void setProgressStyle(int style) {
		// Only takes effect before onCreate, which picks the layout and handler from this value.
		progressStyle = style;
	}

	/**
	 * 设置 Secondary 进度条数值
	 * @param secondaryProgress 进度条数值
	 */
	public void setSecondaryProgress(int secondaryProgress) {
		if (progressBar != null) {
			progressBar.setSecondaryProgress(secondaryProgress);
			notifyProgressChanged();
		} else {
			this.secondaryProgress = secondaryProgress;
		}
	}

	/**
	 * 生命周期 onCreate
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LayoutInflater inflater = LayoutInflater.from(getContext());

		if (progressStyle == 1) {

			/* Use a separate handler to update the text views as they
			 * must be updated on the same thread that created them.
			 */
			progressHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					/* Update the number and percent */
					int progress = ProgressDialog.this.progressBar.getProgress();
					int max = ProgressDialog.this.progressBar.getMax();
					numberText.setText(String.format(progressFormat, progress, max));
					// Done in double, so max 0 gives Infinity or NaN instead of throwing. With no
					// fraction digits, 3/8 = 0.375 is shown as "38%".
					String format = percentFormat.format(((double) progress)/max);
					SpannableString tmp = new SpannableString(format);
					tmp.setSpan(new StyleSpan(Typeface.BOLD), 0, tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					percentText.setText(tmp);
				}
			};

			View view = inflater.inflate(R.layout.common_alert_dialog_progress, null);
			progressBar = (ProgressBar) view.findViewById(R.id.iknow_alert_dialog_progress_bar);
			numberText = (TextView) view.findViewById(R.id.iknow_alert_dialog_progress_number);
			// Produces, for example, "3/8" from progress 3 and max 8.
			progressFormat = "%d/%d";
			percentText = (TextView) view.findViewById(R.id.iknow_alert_dialog_progress_percent);
			percentFormat = NumberFormat.getPercentInstance();
			percentFormat.setMaximumFractionDigits(0);
			setCustomView(view);

		} else {
			View view = inflater.inflate(R.layout.common_progress_dialog, null);
			progressBar = (ProgressBar) view.findViewById(R.id.iknow_alert_dialog_progress_bar);
			messageText = (TextView) view.findViewById(R.id.iknow_alert_dialog_progress_message);
			setCustomView(view);
		}

		// Replays values stored while the bar was null. Zero or negative values and null drawables
		// are skipped, so the layout defaults stay.
		if (max > 0) {
			setMax(max);
		}
		if (progress > 0) {
			setProgress(progress);
		}
		if (secondaryProgress > 0) {
			setSecondaryProgress(secondaryProgress);
		}
		if (pendingProgress > 0) {
			incrementProgressBy(pendingProgress);
		}
		if (pendingSecondaryProgress > 0) {
			incrementSecondaryProgressBy(pendingSecondaryProgress);
		}
		if (progressDrawable != null) {
			setProgressDrawable(progressDrawable);
		}
		if (indeterminateDrawable != null) {
			setIndeterminateDrawable(indeterminateDrawable);
		}
		if (message != null) {
			setMessage(message);
		}
		// Applied unconditionally, because false is a meaningful value here.
		setIndeterminate(indeterminate);
		// Fills the number and percent texts once for style 1; the call does nothing in other
		// styles.
		notifyProgressChanged();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Marks the dialog as started until onStop.
		started = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		started = false;
	}

}
