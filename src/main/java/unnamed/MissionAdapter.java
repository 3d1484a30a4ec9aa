/*
 * RecyclerView adapter for two-week challenge missions. setChallenges replaces the list and
 * triggers a full rebind. onBindViewHolder fills each row's banner, purchase/target text and clear
 * mark, and gives rows that are not cleared and have a transition URL a click listener that calls
 * openChallenge. openChallenge builds an intent for the mission's URL through UrlRouter, adds the
 * encrypted challenge id as an extra, and starts it from the adapter's context.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.zaltador.cokeon.R;

import java.util.ArrayList;
import java.util.List;

import jp.co.galrevik.vmapp.api.model.challenge.TwoWeeksChallengeInfo;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.UrlRouter;

/**
 * 2週間チャレンジのミッション一覧。ミッションごとにバナー画像、購入数／目標数、クリア表示を出し、
 * 未クリアのミッションをタップすると遷移先を開く。
 */
public class MissionAdapter extends RecyclerView.Adapter<MissionAdapter.MissionViewHolder> {

    /**
     * Holds the caller's list by reference, so changing it elsewhere without calling setChallenges
     * leaves the rows out of step with the data.
     */
    public List<TwoWeeksChallengeInfo> challenges = new ArrayList<>();
    public final Context context;
    public final Context appContext;
    public final LayoutInflater inflater;

    /**
     * context inflates rows and starts the mission screen, while appContext is passed on only to
     * ImageLoader.
     */
    public MissionAdapter(Context context, Context appContext) {
        this.context = context;
        this.appContext = appContext;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The caller's list is kept as given, and every row is rebound.
     */
    public void setChallenges(List<TwoWeeksChallengeInfo> challenges) {
        this.challenges = challenges;
        notifyDataSetChanged();
    }

    public final void openChallenge(@NonNull TwoWeeksChallengeInfo challenge) {
        // The intent is built with the application context but started from the adapter's context
        // below.
        Intent intent = UrlRouter.buildIntent(VmApp.getAppContext(), challenge.getTransitionUrl(), UrlRouter.UrlType.NORMAL_MUST_CAMPAIGN_KEY);
        // Without this flag, startActivity fails when context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("encryptedChallengeId", challenge.getEncryptedChallengeId());
        context.startActivity(intent);
    }

    @NonNull
    @Override
    public MissionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MissionViewHolder(inflater.inflate(R.layout.item_mission, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MissionViewHolder holder, int position) {
        final TwoWeeksChallengeInfo challenge = challenges.get(position);
        // A new RequestOptions per row means no request settings are shared between rows.
        ImageLoader.load(holder.image, new RequestOptions(), challenge.getChallengeBannerImageUrl(), context, appContext);
        // The purchase count is the first format argument and the target the second, so 3 bought
        // of 5 passes (3, 5).
        holder.progressText.setText(context.getString(R.string.strMissionProgress,
                challenge.getPurchaseNumber(), challenge.getTargetNumber()));
        // A cleared mission shows its mark and can no longer be opened.
        boolean openable = !challenge.isClear() && !TextUtils.isEmpty(challenge.getTransitionUrl());
        // Visibility is set both ways on every bind, because a recycled holder would otherwise
        // keep the mark left by a cleared row.
        holder.clearImage.setVisibility(challenge.isClear() ? View.VISIBLE : View.GONE);
        // Enabled state and listener are reset each time for the same reason, so a holder reused
        // for a cleared row drops the previous row's click handler.
        holder.itemView.setEnabled(openable);
        holder.itemView.setOnClickListener(openable ? v -> openChallenge(challenge) : null);
    }

    @Override
    public int getItemCount() {
        return challenges.size();
    }

    public static class MissionViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView progressText;
        public final ImageView clearImage;

        /**
         * Looks the three views up once per holder, so binding does not repeat findViewById.
         */
        public MissionViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.mission_image);
            progressText = itemView.findViewById(R.id.mission_progress_text);
            clearImage = itemView.findViewById(R.id.mission_clear_image);
        }
    }
}
