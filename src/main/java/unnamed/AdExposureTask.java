package unnamed;

/**
 * Reports the start of exposure to an ad unit.
 */
public final class AdExposureTask extends AdAction {
  public final AdManager adManager;
  public final String adUnitId;

  public AdExposureTask(AdManager adManager, String adUnitId) {
    super(adManager, true);
    this.adManager = adManager;
    this.adUnitId = adUnitId;
  }

  @Override
  public final void beginExposure() {
    AdManager.getService(adManager)
        .beginAdUnitExposure(adUnitId, timestamp);
  }
}
