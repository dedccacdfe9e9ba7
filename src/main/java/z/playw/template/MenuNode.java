package z.playw.template;

/**
 * Hierarkisk menudatamodel.
 */
public final class MenuNode {

    private int lastAction = 0;

    private int selected;

    private MenuNode[] children;
    private MenuNode parent;

    private String name;
    private String description;

    private MenuNode(String name, MenuNode parent) {
        this.name = name;
        this.parent = parent;
    }

    public MenuNode(String name, MenuNode parent, String[] nodes) {
        this.name = name;
        this.parent = parent;
        setChildren(nodes);
    }

    /** Erstatter børnene med nye noder med de givne labels. */
    public final void setChildren(String[] labels) {
        MenuNode[] newnodes = new MenuNode[labels.length];
        for (int i = 0; i < labels.length; i++) {
            newnodes[i] = new MenuNode(labels[i], this);
        }
        children = newnodes;
        if (selected >= newnodes.length) selected = 0;
    }

    public final String getName() {
        return name;
    }

    public final String getDescription() {
        return description;
    }

    public final int getSelected() {
        return selected;
    }

    public final MenuNode getParent() {
        return parent;
    }

    public final int getChildCount() {
        return children == null ? 0 : children.length;
    }

    public final MenuNode getChild(int index) {
        if (index < 0 || index >= getChildCount()) {
            return null;
        }
        return this.children[index];
    }

    public final MenuNode findChild(String label) {
        for (int i = 0; i < getChildCount(); i++) {
            if (label.equals(children[i].getName())) {
                return children[i];
            }
        }
        return null;
    }

    /**
     * Flytter markeringen ved op/ned og returnerer 1 for tegnkode 0, 2 eller '5',
     * 2 for tegnkode 1, ellers 0.
     */
    public final int handleKey(char key) {
        lastAction = 0;

        if (key == '\0' || key == '\u0002' || key == '5') {
            lastAction = 1;
        } else if (key == '\u0001') {
            lastAction = 2;
        }

        // Vælg forrige menuvalg
        if ((key == '\u0005' || key == '2') && children != null) {
            selected--;
            if (selected < 0) selected = children.length - 1;
        }

        // Vælg næste menuvalg
        if ((key == '\u0006' || key == '8') && children != null) {
            selected++;
            if (selected > children.length - 1) selected = 0;
        }

        return lastAction;
    }
}
