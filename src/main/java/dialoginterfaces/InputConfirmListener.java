package dialoginterfaces;

import android.view.View;

import com.kongzue.dialog.util.BaseDialog;

/**
 * The OK button of an input dialog, with the text typed. Returning true keeps the dialog open.
 */
public interface InputConfirmListener {
    boolean onInputConfirm(BaseDialog dialog, View v, String inputStr);
}
