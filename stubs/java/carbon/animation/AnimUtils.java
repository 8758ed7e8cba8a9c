// Stand-in for Carbon's AnimUtils (tk.zielony:carbon, not served here): only the animation styles
// the app picks for showing and hiding its widgets.
package carbon.animation;

public class AnimUtils {

    private AnimUtils() {
    }

    /**
     * How a carbon widget changes visibility: None switches at once, Fade fades the alpha.
     */
    public enum Style {
        None,
        Fade
    }
}
