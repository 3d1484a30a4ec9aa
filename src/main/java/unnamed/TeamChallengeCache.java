package unnamed;

import androidx.annotation.Nullable;

import java.util.List;

import jp.co.galrevik.vmapp.api.model.challenge.TeamChallengeInfoVO;

/**
 * Process-wide holder for the fetched team challenges and the selected one.
 */
public class TeamChallengeCache {

	public static TeamChallengeCache INSTANCE;
	public List<TeamChallengeInfoVO> teamChallenges;
	public TeamChallengeInfoVO selectedChallenge;

	/**
	 *
	 * @return instance of the class
	 */
	public static TeamChallengeCache getInstance() {
		// Creation is not synchronized, so the first call should come from one thread.
		if (INSTANCE == null) INSTANCE = new TeamChallengeCache();
		return INSTANCE;
	}

	/**
	 * resets the selected Challenge to null
	 */
	public void clearSelectedChallenge() {
		selectedChallenge = null;
	}

	/**
	 * resets list of team challenges to null
	 */
	public void clearTeamChallenges() {
		teamChallenges = null;
	}

	/**
	 *
	 * @return list of team challenges
	 */
	public List<TeamChallengeInfoVO> getTeamChallenges() {
		// Returns null before any set and after clearTeamChallenges.
		return teamChallenges;
	}

	/**
	 *
	 * @return currently selected challenge
	 */
	@Nullable
	public TeamChallengeInfoVO getSelectedChallenge() {
		return selectedChallenge;
	}

	/**
	 *
	 * @param teamChallenges updates list of team challenges
	 */
	public void setTeamChallenges(List<TeamChallengeInfoVO> teamChallenges) {
		this.teamChallenges = teamChallenges;
	}

	/**
	 *
	 * @param selectedChallenge updates currently selected challenge
	 */
	public void setSelectedChallenge(TeamChallengeInfoVO selectedChallenge) {
		this.selectedChallenge = selectedChallenge;
	}
}
