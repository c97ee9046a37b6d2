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
            owner.navigator.sendRequest(owner.midlet.getLoginUrl());
        } catch (Exception e) {
            owner.navigator.getAlert().show("Please check Internet Settings..!!",
                    null);
        }
    }
}
