package unnamed;

final class NextJokeTask implements Runnable {

    private JokeScreen owner;

    NextJokeTask(JokeScreen owner) {
        this.owner = owner;
    }

    /**
     * Shows the next random item of the feed; a failure shows an alert instead of reaching the thread.
     */
    public final void run() {

        try {
            owner.navigator.closeMenu();
            owner.navigator.setBusy(true);
            // The menu is closed and the indicator raised before the new item is fetched.
            owner.navigator.showScreen(owner.midlet.showJokeScreen());
        } catch (Exception e) {
            owner.navigator.setBusy(false);
            // The failed call never made a new form current, so the alert shows on the form that
            // was open.
            owner.navigator.getCurrent().showPopupImage("Please check Internet Settings..!!",
                    null);
        }
    }
}
