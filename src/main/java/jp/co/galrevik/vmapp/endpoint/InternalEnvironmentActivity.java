/*
 * Lets a user pick one of the environments fetched as JSON, then edit and save its seven endpoint
 * values. onCreate inflates the binding and attaches an adapter that wraps the shared
 * environmentNames list. It then starts the fetch and registers three callbacks. The load listener
 * parses the JSON into environment and fills the names and text fields from the first entry. The
 * spinner listener refills the fields from the entry whose name matches the pick. The button
 * writes the field texts to the VmApp instance. The binding must be set before any getBinding
 * call, so it comes first.
 */
package jp.co.galrevik.vmapp.endpoint;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.EmptyLists;
import unnamed.HttpStringFetchTask;
import unnamed.InternalEnvironmentBinding;
import kotlin.jvm.internal.Intrinsics;
import unnamed.JsonLoadListener;
import com.google.gson.Gson;
import unnamed.StringUtils;

public final class InternalEnvironmentActivity extends BaseActivity {
    /**
     * Empty holder with no members; the marker constructor only delegates to the no-argument one.
     */
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    public InternalEnvironmentBinding binding;
    /**
     * Starts as an empty list, so a spinner selection before the fetch completes loops zero times;
     * the load listener replaces it with the parsed object.
     */
    public InternalEnvironment environment = new InternalEnvironment(EmptyLists.emptyList());
    public final HttpStringFetchTask fetchTask = new HttpStringFetchTask();
    /**
     * The same list object is handed to the adapter, so names added in the load listener appear in
     * the spinner once notifyDataSetChanged is called.
     */
    public List<String> environmentNames = new ArrayList();

    public InternalEnvironmentActivity() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must run before anything calls getBinding, which throws while the field is unset.
        setBinding(InternalEnvironmentBinding.inflate(getLayoutInflater()));
        setContentView(getBinding().getRoot());

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_item, this.environmentNames);
        getBinding().spinner.setAdapter(arrayAdapter);
        showProgress();
        this.fetchTask.execute("[:]");
        // onNoData does nothing, so in that case no names are added and the fields keep their
        // text.
        this.fetchTask.setListener(new JsonLoadListener() {
            @Override
            public void onNoData() {
            }

            @Override
            public void onJsonLoaded(String json) {
                // Progress is finished before any check, so it is cleared even when the text is
                // empty and nothing is parsed.
                InternalEnvironmentActivity.this.finishProgress();
                if (!TextUtils.isEmpty(json)) {
                    InternalEnvironmentActivity.this.environment = new Gson().fromJson(json, InternalEnvironment.class);
                    // With an empty list, no names are added and the fields are left as they are.
                    // On a first load the loop keeps list order, so spinner position i names entry
                    // i.
                    if (!InternalEnvironmentActivity.this.environment.getEnviroments().isEmpty()) {
                        int size = InternalEnvironmentActivity.this.environment.getEnviroments().size();
                        for (int i = 0; i < size; i++) {
                            InternalEnvironmentActivity.this.environmentNames.add(InternalEnvironmentActivity.this.environment.getEnviroments().get(i).getName());
                        }
                        // The first environment is shown until the user picks another one
                        InternalEnvironmentActivity.this.getBinding().wapiBaseUrlEdit.setText(InternalEnvironmentActivity.this.environment.getEnviroments().get(0).getWapiBaseUrl());
                        InternalEnvironmentActivity.this.getBinding().sWapiBaseUrlEdit.setText(InternalEnvironmentActivity.this.environment.getEnviroments().get(0).getSwapiBaseUrl());
                        InternalEnvironmentActivity.this.getBinding().webViewCampaignUrlEdit.setText(InternalEnvironmentActivity.this.environment.getEnviroments().get(0).getWebViewCampaignURL());
                        InternalEnvironmentActivity.this.getBinding().nextArchApiWapiBaseUrlEdit.setText(InternalEnvironmentActivity.this.environment.getEnviroments().get(0).getNextArchAPIWapiBaseUrl());
                        InternalEnvironmentActivity.this.getBinding().purchaseLogUrlEdit.setText(InternalEnvironmentActivity.this.environment.getEnviroments().get(0).getPurchaseLogUrl());
                        InternalEnvironmentActivity.this.getBinding().pioServerUrlEdit.setText(InternalEnvironmentActivity.this.environment.getEnviroments().get(0).getPioServerUrl());
                        InternalEnvironmentActivity.this.getBinding().pioServerPortEdit.setText(InternalEnvironmentActivity.this.environment.getEnviroments().get(0).getPioServerPort());
                        // Tells the adapter its backing list grew; without this the spinner keeps
                        // showing the earlier item count.
                        arrayAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        InternalEnvironmentBinding binding = getBinding();
        binding.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Lookup is by name, not position. Each match overwrites the fields, so with
                // duplicate names the last one wins: for names [A, B, A], a pick of position 0
                // shows entry 2's values.
                int size = InternalEnvironmentActivity.this.environment.getEnviroments().size();
                for (int index = 0; index < size; index++) {
                    if (Intrinsics.areEqual(InternalEnvironmentActivity.this.environment.getEnviroments().get(index).getName(), InternalEnvironmentActivity.this.environmentNames.get(position))) {
                        binding.wapiBaseUrlEdit.setText(InternalEnvironmentActivity.this.environment.getEnviroments().get(index).getWapiBaseUrl());
                        binding.sWapiBaseUrlEdit.setText(InternalEnvironmentActivity.this.environment.getEnviroments().get(index).getSwapiBaseUrl());
                        binding.webViewCampaignUrlEdit.setText(InternalEnvironmentActivity.this.environment.getEnviroments().get(index).getWebViewCampaignURL());
                        binding.nextArchApiWapiBaseUrlEdit.setText(InternalEnvironmentActivity.this.environment.getEnviroments().get(index).getNextArchAPIWapiBaseUrl());
                        binding.purchaseLogUrlEdit.setText(InternalEnvironmentActivity.this.environment.getEnviroments().get(index).getPurchaseLogUrl());
                        binding.pioServerUrlEdit.setText(InternalEnvironmentActivity.this.environment.getEnviroments().get(index).getPioServerUrl());
                        binding.pioServerPortEdit.setText(InternalEnvironmentActivity.this.environment.getEnviroments().get(index).getPioServerPort());
                    }
                }
            }
        });

        // Saves first and validates after: all seven texts go to the VmApp instance even when some
        // are empty, and the check only decides between closing the screen and showing a toast.
        binding.btnSure.setOnClickListener(view -> {
            VmApp.getInstance().setWapiUrl(StringUtils.trim(binding.wapiBaseUrlEdit.getText().toString()).toString());
            VmApp.getInstance().setSwapiBaseUrl(StringUtils.trim(binding.sWapiBaseUrlEdit.getText().toString()).toString());
            VmApp.getInstance().setWebViewCampaignUrl(StringUtils.trim(binding.webViewCampaignUrlEdit.getText().toString()).toString());
            VmApp.getInstance().setNextArchApiUrl(StringUtils.trim(binding.nextArchApiWapiBaseUrlEdit.getText().toString()).toString());
            VmApp.getInstance().setPurchaseLogUrl(StringUtils.trim(binding.purchaseLogUrlEdit.getText().toString()).toString());
            VmApp.getInstance().setPioServerUrl(StringUtils.trim(binding.pioServerUrlEdit.getText().toString()).toString());
            VmApp.getInstance().setPioServerPort(StringUtils.trim(binding.pioServerPortEdit.getText().toString()).toString());
            // All seven fields must be non-empty after StringUtils.trim for the screen to close; a
            // single empty field shows the toast instead.
            if (!TextUtils.isEmpty(StringUtils.trim(binding.wapiBaseUrlEdit.getText()))
                    && !TextUtils.isEmpty(StringUtils.trim(binding.sWapiBaseUrlEdit.getText()))
                    && !TextUtils.isEmpty(StringUtils.trim(binding.webViewCampaignUrlEdit.getText()))
                    && !TextUtils.isEmpty(StringUtils.trim(binding.nextArchApiWapiBaseUrlEdit.getText()))
                    && !TextUtils.isEmpty(StringUtils.trim(binding.purchaseLogUrlEdit.getText()))
                    && !TextUtils.isEmpty(StringUtils.trim(binding.pioServerUrlEdit.getText()))
                    && !TextUtils.isEmpty(StringUtils.trim(binding.pioServerPortEdit.getText()))) {
                InternalEnvironmentActivity.this.finish();
            } else {
                // Long toast asking the user to fill in every field; the activity stays open with
                // the values already saved above.
                Toast.makeText(InternalEnvironmentActivity.this.getApplicationContext(), "各項目に入力してください", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Returns the inflated binding, or throws UninitializedPropertyAccessException if setBinding
     * has not run yet; the trailing return null is never reached because the throw comes first.
     */
    public final InternalEnvironmentBinding getBinding() {
        InternalEnvironmentBinding internalEnvironmentBinding = binding;
        if (internalEnvironmentBinding != null) {
            return internalEnvironmentBinding;
        }
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        return null;
    }

    public final void setBinding(InternalEnvironmentBinding internalEnvironmentBinding) {
        // Rejects null, so the binding can only move from unset to a real instance.
        Intrinsics.checkNotNullParameter(internalEnvironmentBinding, "<set-?>");
        this.binding = internalEnvironmentBinding;
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
