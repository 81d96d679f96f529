/*
 * Full-screen dialog where the user types one or more numeric ids separated by commas, asks
 * DramaRepository to check them, and sees the ids it returns, which can then be copied to the
 * clipboard. onCreate binds the view and the two buttons. A query click parses the input and
 * passes the result to showResult, which stores both lists for the export button to read.
 * onDestroy clears the binding so that late clicks or repository answers are ignored.
 */
package com.obbevel.mygold.drama.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.obbevel.mygold.databinding.DialogSearchDramaRemoveBinding;
import com.obbevel.mygold.dialog.BaseFullScreenPopupView;
import com.obbevel.mygold.drama.DramaRepository;
import com.obbevel.mygold.utils.ClickBinder;
import com.obbevel.mygold.utils.Refreshable;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.spdq.R;

import java.util.ArrayList;
import java.util.List;

import helpers.ClipboardUtils;

public class SearchDramaRemoveDialog extends BaseFullScreenPopupView implements Refreshable {
    public DialogSearchDramaRemoveBinding binding;
    /**
     * Set only by showResult, so export does nothing until a query has returned.
     */
    public List<Long> requestedIds;
    public List<Long> resultIds;

    public SearchDramaRemoveDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        binding = null;
    }

    public void bindClicks(View... views) {
        ClickBinder.bind(this, views);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_search_drama_remove;
    }

    @Override
    public void onClick(View v) {
        if (binding == null) {
            return;
        }
        if (v == binding.btnQuery) {
            String inputStr = binding.editInput.getText() != null ? binding.editInput.getText().toString() : "";

            if (TextUtils.isEmpty(inputStr)) {
                ToastUtils.showLongToast(getContext(), "请输入查询头条 id 集合");
                return;
            }

            List<Long> ids = new ArrayList<>();
            // Long.parseLong does not trim, so "1, 2" fails on " 2" and cancels the whole query.
            // split drops trailing empty strings, so "1,2," gives two ids, but ",1" fails on the
            // leading empty string.
            if (inputStr.contains(",")) {
                String[] idStrArr = inputStr.split(",");
                if (idStrArr != null && idStrArr.length > 0) {
                    for (String text : idStrArr) {
                        try {
                            Long aLong = Long.parseLong(text);
                            ids.add(aLong);
                        } catch (NumberFormatException e) {
                            ToastUtils.showLongToast(getContext(), text + " 类型格式 不对");
                            return;
                        }
                    }
                }
            } else {
                try {
                    Long aLong = Long.parseLong(inputStr);
                    ids.add(aLong);
                } catch (NumberFormatException e) {
                    ToastUtils.showLongToast(getContext(), inputStr + " 类型格式 不对");
                    return;
                }
            }

            // An input of only commas, such as ",", splits to an empty array and leaves ids empty,
            // so no request is made.
            if (ids.size() > 0) {
                // Passes a copy, while the original ids list is kept to compare against in
                // showResult.
                DramaRepository.requestDramasAndFilterIds(
                        getContext(),
                        new ArrayList<>(ids),
                        list -> {
                            showResult(ids, list);
                        }
                );
            }
        } else {
            if (v == binding.btnExport) {
                if (requestedIds != null && resultIds != null) {
                    // Equal sizes are read as every requested id having been returned, so nothing
                    // is copied.
                    if (requestedIds.size() == resultIds.size()) {
                        ToastUtils.showLongToast(getContext(), "全部下架，不需要导出");
                    } else {
                        ToastUtils.showLongToast(getContext(), "结果已复制到粘贴板");
                        // Copies the List.toString form, for example "[1, 2]".
                        ClipboardUtils.copy(resultIds.toString());
                    }
                }
            }
        }
    }


    /**
     * Stores both lists for export and shows either the all-returned message or the returned ids.
     */
    private void showResult(List<Long> ids, List<Long> list) {
        if (binding == null) {
            return;
        }
        requestedIds = ids;
        resultIds = list;
        if (requestedIds != null && resultIds != null) {
            if (ids.size() == list.size()) {
                binding.tvResult.setText("全部下架");
            } else {
                binding.tvResult.setText("下架的id集合：\n" + list.toString());
            }
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Binds to the view inflated from getImplLayoutId, and both buttons route to onClick.
        binding = DialogSearchDramaRemoveBinding.bind(getPopupImplView());
        bindClicks(binding.btnQuery, binding.btnExport);
    }
}
