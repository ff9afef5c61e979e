/*
 * Inflates the settings layout and wires each row to a helper: rating, feedback, privacy policy
 * and service agreement. It also fills in the version text. No state is kept; each click resolves
 * the activity at that moment.
 */
package settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.media.videoeditor.R;

import app.common.PolicyLinks;
import app.common.RateManager;
import util.AppFeedback;

/**
 * The settings page: rate the app, send feedback, the privacy policy and the service agreement,
 * and the version.
 */
public class SettingsFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_settings, container, false);
        // requireActivity runs inside each listener at click time and throws IllegalStateException
        // if the fragment is no longer attached.
        root.findViewById(R.id.settings_rate).setOnClickListener(v -> RateManager.showRateDialog(requireActivity()));
        root.findViewById(R.id.settings_feedback).setOnClickListener(v -> AppFeedback.sendFeedback(requireActivity()));
        root.findViewById(R.id.settings_privacy).setOnClickListener(v -> PolicyLinks.openPrivacyPolicy(requireActivity()));
        root.findViewById(R.id.settings_agreement).setOnClickListener(v -> PolicyLinks.openServiceAgreement(requireActivity()));
        TextView version = root.findViewById(R.id.settings_version);
        // The label is the localized version string, a space, then the name from
        // AppFeedback.getVersionName.
        version.setText(getString(R.string.version) + " " + AppFeedback.getVersionName(requireContext()));
        return root;
    }
}
