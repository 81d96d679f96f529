/*
 * Hosts one fragment, chosen by the intent's "type" extra, inside the activity's fragment
 * container, using view binding that is released in onDestroy.
 */
package com.obbevel.mygold;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.obbevel.mygold.databinding.ActivityFragmentContentBinding;
import com.obbevel.mygold.story.StoryCollectFragment;

public class FragmentContentActivity extends BaseActivity {
    public ActivityFragmentContentBinding binding;
    public Fragment currentFragment;

    /**
     * Only "favorite" creates a fragment, a StoryCollectFragment kept in currentFragment; any
     * other type shows nothing. The extra must be present, since switching on a null String throws
     * NullPointerException.
     */
    public final void showFragment2(String type) {
        switch (type) {
            case "favorite":
                if (currentFragment == null) {
                    currentFragment = new StoryCollectFragment();
                }
                break;
        }
        if (currentFragment != null) {
            addOrShowFragment(currentFragment, binding.fragmentContainer.getId());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityFragmentContentBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        showFragment2(getIntent().getStringExtra("type"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        binding = null;
    }
}
