package unnamed;

final class ConnectTask implements Runnable {

    private JokeScreen owner;

    ConnectTask(JokeScreen owner) {
        this.owner = owner;
    }

    /**
     * A failure while sending the login request shows an alert instead of reaching the thread.
     */
    public final void run() {

        try {
            owner.navigator.closeMenu();
            owner.navigator.setBusy(true);
            owner.navigator.showScreen(owner.midlet.showJokeScreen());
        } catch (Exception e) {
            owner.navigator.setBusy(false);
            owner.navigator.getCurrent().showPopupImage("Please check Internet Settings..!!",
                    null);
        }
    }
}
