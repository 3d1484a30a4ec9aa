/*
 * Shows a communication-error dialog with the app ID and PIN, and keeps pending tasks in a static
 * queue shared by every instance. createOrQueue hands out a dialog only while the queue is empty,
 * so one dialog covers many queued tasks. Tapping OK dismisses the dialog, starts every queued
 * task, reports result 1 and resumes the vending machine controller.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import jp.co.galrevik.vmapp.common.VmApp;

public class CommunicationErrorDialog<T extends BaseTask> extends BaseDialogFragment3 implements UpdateListener {
    public static final Queue<BaseTask<String, Void, String>> pendingRequests = new ArrayDeque();

    /**
     * Copies the queue into a scratch deque and polls the copy, so the shared queue keeps its
     * contents. API names are compared with equals.
     */
    public static boolean containsTask(String apiName, Queue<BaseTask<String, Void, String>> queue) {
        List<String> list = new ArrayList<>();
        ArrayDeque arrayDeque = new ArrayDeque();
        arrayDeque.addAll(queue);
        while (!arrayDeque.isEmpty()) {
            list.add(((BaseTask) arrayDeque.poll()).getApiName());
        }
        return list.contains(apiName);
    }

    public static CommunicationErrorDialog<BaseTask> newInstance() {
        return new CommunicationErrorDialog<>();
    }

    // Queues the task; only the first caller gets a dialog, later ones return null.
    public static CommunicationErrorDialog<BaseTask> createOrQueue(BaseTask<String, Void, String> task) {
        Logger2.trace();
        Queue<BaseTask<String, Void, String>> queue = pendingRequests;
        synchronized (queue) {
            boolean first = queue.isEmpty();
            // When the queue is empty, the duplicate scan is skipped. Otherwise a task whose API
            // name is already queued is not added again.
            if ((first || !containsTask(task.getApiName(), queue)) && task != null) {
                queue.add(task);
            }
            if (!first) {
                return null;
            }
            return newInstance();
        }
    }

    @Override
    public void onCreateContent() {
        VmApp.getInstance().attachDataStore(getActivity(), "通信不可案内");
    }

    public final void executePendingRequests() {
        synchronized (pendingRequests) {
            // Drains the whole queue under its lock, so the next createOrQueue call finds it empty
            // and creates a new dialog. Each task runs on the shared executor with no arguments.
            while (!pendingRequests.isEmpty()) {
                BaseTask<String, Void, String> task = pendingRequests.poll();
                task.getAsyncTask().executeOnExecutor(ExecutorProvider.getExecutor(), new String[0]);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_vm_communication_error, container);
        VmApp app = VmApp.getInstance();
        TextView idText = (TextView) view.findViewById(R.id.appIdCheckId);
        TextView pinText = (TextView) view.findViewById(R.id.appIdCheckPin);
        try {
            idText.setText(app.getAppId());
            pinText.setText(app.getAppPin());
        } catch (Exception e) {
            Logger2.error("アプリIDとPINがこの端末内に保存されていません", e);
        }
        view.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CommunicationErrorDialog.this.onOkClick(view);
            }
        });
        return view;
    }

    private void onOkClick(View v) {
        dismiss();
        executePendingRequests();
        if (this.resultListener != null) {
            this.resultListener.onResult(this, 1);
        }
        VendingMachineController.getInstance().resumeAfterError();
    }
}
