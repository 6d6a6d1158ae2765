package com.google.android.gms.games;

/** Stand-in for the Play Games sign-in service: a player and the URLs of its images. */
public final class Player {

  final String playerId;
  private final String hiResImageUrl;
  private final String iconImageUrl;

  /**
   * The SDK's Player is an interface; tests construct this stub directly.
   */
  public Player(String playerId, String hiResImageUrl, String iconImageUrl) {
    this.playerId = playerId;
    this.hiResImageUrl = hiResImageUrl;
    this.iconImageUrl = iconImageUrl;
  }

  public String getHiResImageUrl() {
    return hiResImageUrl;
  }

  public String getIconImageUrl() {
    return iconImageUrl;
  }
}
