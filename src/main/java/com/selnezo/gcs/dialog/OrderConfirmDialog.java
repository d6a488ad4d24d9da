package com.selnezo.gcs.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;

import com.selnezo.gcs.BaseActivity;
import com.selnezo.gcs.R;
import com.selnezo.gcs.entity.Order;

/**
 * Completion form for an order, shown at once from the constructor: service information, price
 * and parts price. Type 1 is the compensation form: the price is the compensation and there are
 * no parts. OK writes the inputs into the order and reports it; the dialog stays open until the
 * caller calls close().
 */
public class OrderConfirmDialog {

	private Dialog mDialog;
	private EditText et_info, et_money, et_acc_money;

	/**
	 * Any type other than 1 gives the service form, with the parts row shown.
	 */
	public OrderConfirmDialog(final BaseActivity context, int type, final Order order,
			final Listener listener) {
		mDialog = new Dialog(context, R.style.AppTheme);
		Window window = mDialog.getWindow();
		window.setGravity(Gravity.TOP);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mDialog.setContentView(R.layout.dialog_order_confirm);

		et_info = (EditText) mDialog.findViewById(R.id.et_info);
		et_money = (EditText) mDialog.findViewById(R.id.et_money);
		et_acc_money = (EditText) mDialog.findViewById(R.id.et_acc_money);
		if (type == 1) {
			((TextView) mDialog.findViewById(R.id.title)).setText("赔偿确认");
			((TextView) mDialog.findViewById(R.id.tv_money_title)).setText("赔偿金额");
			((TextView) mDialog.findViewById(R.id.tv_info_title)).setText("赔偿说明");
			mDialog.findViewById(R.id.ll_acc_money).setVisibility(View.GONE);
		}

		// Back closes the dialog without touching the order or calling the listener.
		mDialog.findViewById(R.id.back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		mDialog.findViewById(R.id.but_ok).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String info = et_info.getText().toString().trim();
				String money = et_money.getText().toString().trim();
				// The parts row is hidden and left empty in the compensation form, so it counts 0.
				String accMoney = et_acc_money.getText().toString().trim();
				if (accMoney.equals(""))
					accMoney = "0";
				// The checks run in this order and stop at the first failure with its toast. The
				// order is changed only when all three pass.
				if (info.equals("")) {
					context.showToast("请输入服务信息");
					return;
				}
				if (!isNumber(money)) {
					context.showToast("请输入金额");
					return;
				}
				if (!isNumber(accMoney)) {
					context.showToast("请输入配件金额");
					return;
				}
				order.setServiceInfo(info);
				// The trimmed strings are stored as typed, e.g. "12.50" stays "12.50".
				order.setPrice(money);
				order.setAccPrice(accMoney);
				// The dialog stays open here. Only close() dismisses it.
				listener.click(order);
			}
		});
		mDialog.show();
	}

	/**
	 * Accepts anything Float.parseFloat takes, so forms like "-5" or "1e3" also pass.
	 */
	private static boolean isNumber(String s) {
		try {
			Float.parseFloat(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Safe to call twice.
	 */
	public void close() {
		mDialog.dismiss();
	}

	public interface Listener {

		public void click(Order order);

	}

}
