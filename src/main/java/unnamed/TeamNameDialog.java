/*
 * Dialog for entering a team name. Its fields are set before display and copied once into the
 * inflated layout in onCreateView. OK and close both dismiss the dialog and then report 1 or 2 to
 * the inherited resultListener. onCreateContent records the screen name through VmApp.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * チーム名の入力ダイアログ（チーム作成・チーム名変更）。入力欄は R.id.createTeamNameId。
 * OK は結果 1、閉じるは結果 2 を通知する。入力値は呼び出し側がビューから読む。
 * Call the setters before the view is created; onCreateView reads the fields once.
 */
public class TeamNameDialog extends BaseDialogFragment3 {
    /**
     * Shown in the input field as is; null leaves the field empty, because TextView treats null
     * text as empty.
     */
    public String teamName;
    /**
     * Null keeps the team creation wording of the layout.
     */
    public String title;
    public String description;
    public String buttonTitle;

    public static TeamNameDialog newInstance() {
        return new TeamNameDialog();
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setTexts(String title, String description, String buttonTitle) {
        this.title = title;
        this.description = description;
        this.buttonTitle = buttonTitle;
    }

    @Override
    public void onCreateContent() {
        // Registers this dialog's screen name with VmApp when its content is created.
        VmApp.getInstance().attachDataStore(getActivity(), "チームチャレンジ - チーム名入力");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_vm_challenge_team_name, container, false);
        EditText nameField = view.findViewById(R.id.createTeamNameId);
        nameField.setText(teamName);
        // Only title is tested. When it is non-null, description and buttonTitle are written even
        // if null, which blanks those texts.
        if (title != null) {
            ((TextView) view.findViewById(R.id.titleId)).setText(title);
            ((TextView) view.findViewById(R.id.descriptionId)).setText(description);
            ((TextView) view.findViewById(R.id.okButton)).setText(buttonTitle);
        }
        view.findViewById(R.id.okButton).setOnClickListener(v -> onButtonClick(1));
        view.findViewById(R.id.closeButtonId).setOnClickListener(v -> onButtonClick(2));
        return view;
    }

    private void onButtonClick(int result) {
        // The dialog is dismissed first and the result delivered after; with no listener set, the
        // result is dropped.
        dismiss();
        if (resultListener != null) {
            resultListener.onResult(this, result);
        }
    }
}
