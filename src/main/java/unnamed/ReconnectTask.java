package unnamed;

final class ReconnectTask implements Runnable {

    private JokeScreen owner;

    ReconnectTask(JokeScreen owner) {
        this.owner = owner;
    }

    /**
     * Same flow as NextJokeTask, but sends the retry URL; a failure shows the same alert.
     */
    public final void run() {

        try {
            owner.navigator.closeMenu();
            owner.navigator.setBusy(true);
            owner.navigator.showScreen(owner.midlet.showJokeCategoryScreen());
        } catch (Exception e) {
            owner.navigator.setBusy(false);
            owner.navigator.getCurrent().showPopupImage("Please check Internet Settings..!!",
                    null);
        }
    }
}
