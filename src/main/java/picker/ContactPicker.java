/*
 * pick adds a view-less PickFragment and commits it at once, so the fragment is attached. The
 * fragment then starts the system phone-number picker. Its onActivityResult reads the chosen
 * number through the content resolver and strips spaces and dashes. finish removes the fragment
 * and delivers the number to the callback at most once.
 */
package picker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Lets the user pick a contact's phone number with the system contacts app and hands the number
 * back; a cancelled or failed pick answers "" (a null number also reads as empty).
 */
public class ContactPicker {

    /**
     * Gets the phone number, or an empty string when there is none.
     */
    public interface Callback {
        void onResult(String result);
    }

    private static final String TAG = "picker.ContactPicker";

    public static void pick(FragmentActivity activity, Callback callback) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // When the fragment manager has already saved its state, nothing is added and the callback
        // is never called.
        if (fm.isStateSaved()) {
            return;
        }
        PickFragment fragment = new PickFragment();
        fragment.callback = callback;
        // commitNow attaches the fragment before start runs, because startActivityForResult needs
        // an attached fragment.
        fm.beginTransaction().add(fragment, TAG).commitNow();
        fragment.start();
    }

    /**
     * A fragment without a view, so the pick's result comes back here and not to the activity.
     */
    public static class PickFragment extends Fragment {
        /**
         * Lets onActivityResult ignore results for other requests.
         */
        private static final int REQUEST_PICK = 0x51;
        Callback callback;

        void start() {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            try {
                // If the intent can't be started, the caller gets "" right away and the fragment
                // is removed.
                startActivityForResult(intent, REQUEST_PICK);
            } catch (Exception e) {
                finish("");
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode != REQUEST_PICK) {
                return;
            }
            String number = "";
            // A cancelled pick, or a result without a data URI, leaves the number as "".
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                number = readNumber(data.getData());
            }
            finish(number);
        }

        private String readNumber(Uri uri) {
            String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
            try (Cursor cursor = requireContext().getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    String number = cursor.getString(0);
                    // For example, "+1 555-0100" becomes "+15550100".
                    return number == null ? "" : number.replace(" ", "").replace("-", "");
                }
            } catch (Exception ignore) {
                // unreadable row
            }
            return "";
        }

        private void finish(String result) {
            // The field is cleared before the callback runs, so a second finish call reports
            // nothing.
            Callback cb = callback;
            callback = null;
            // Removal is skipped if the fragment is already detached. commitAllowingStateLoss lets
            // it run even when the result arrives after state was saved.
            if (isAdded()) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (cb != null) {
                cb.onResult(result);
            }
        }
    }
}
