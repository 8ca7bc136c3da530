// Stand-in for the game: a named key binding that counts the presses of its GLFW key.
package net.minecraft.client;

public class KeyMapping {
    public final String name;
    public final int key;
    private int clickCount;

    public KeyMapping(String name, int key, Category category) {
        this.name = name;
        this.key = key;
    }

    /** Called by the host for each key the user presses. */
    public void press(int pressedKey) {
        if (pressedKey == key) {
            clickCount++;
        }
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public enum Category { MISC }
}
