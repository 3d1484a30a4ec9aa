/*
 * Shows the app ID and PIN held by VmApp so the user can take their data to a new device, and
 * hands the login, linked and mail buttons back to the hosting activity through MigrationListener.
 * onAttach makes the host the listener and onDetach drops it, so the click handlers can reach it
 * only between those two calls. Which buttons appear is decided once per view creation from
 * VmApp's login state. Each resume registers the activity with VmApp's data store.
 */
package unnamed;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;

public class MigrationToFragment extends Fragment {

    public MigrationListener listener;

    public static MigrationToFragment newInstance() {
        MigrationToFragment fragment = new MigrationToFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Throws when the context does not implement MigrationListener, so a host that lacks the
     * interface fails at attach time rather than at its first click.
     */
    public final void attachListener(Context context) {
        Logger2.log("onAttachContext is called.");
        if (context instanceof MigrationListener) {
            listener = (MigrationListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachListener(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_migration_to, container, false);
        TextView appIdView = (TextView) view.findViewById(R.id.appId);
        TextView pinView = (TextView) view.findViewById(R.id.pin);

        appIdView.setText(VmApp.getInstance().getAppId());
        pinView.setText(VmApp.getInstance().getAppPin());

        // Logged-in users see the linked panel and its button, and others see only the login
        // button. The choice is made when the view is created, so a change in login state shows
        // only after the view is rebuilt.
        if (VmApp.getInstance().isLoggedIn()) {
            view.findViewById(R.id.loginButton).setVisibility(View.GONE);
            view.findViewById(R.id.layoutLinked).setVisibility(View.VISIBLE);
            view.findViewById(R.id.linkedButton).setOnClickListener(new ClickListener() {
                @Override
                public void onSingleClick(View v) {
                    listener.onLinkedRequested();
                }
            });
        } else {
            view.findViewById(R.id.loginButton).setVisibility(View.VISIBLE);
            view.findViewById(R.id.layoutLinked).setVisibility(View.GONE);
            view.findViewById(R.id.loginButton).setOnClickListener(new ClickListener() {
                @Override
                public void onSingleClick(View v) {
                    listener.onLoginRequested();
                }
            });
        }

        view.findViewById(R.id.appIdPinInformationMailBtn).setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View view) {
                Logger2.log("メール送信ボタンをタップ");
                // The listener is null after onDetach, so a tap that arrives then is ignored here.
                if (listener != null) {
                    listener.onSendMailClicked();
                }
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, not only the first, so each return to this screen registers the
        // current activity with the data store again under this label.
        VmApp.getInstance().attachDataStore(getActivity(), "機種変更時のデータの復元（この端末から持ち出す）");
    }

    /**
     * Implemented by the host activity; each method is called from one button of this fragment.
     */
    public interface MigrationListener {
        void onLoginRequested();

        void onLinkedRequested();

        void onSendMailClicked();
    }
}
