package com.amazon.ags.api.achievements;
// SKELETON
public class AchievementsClient {
	public void updateProgress(String achievementId, float percentComplete) {}
	public void showAchievementsOverlay() {}
}
