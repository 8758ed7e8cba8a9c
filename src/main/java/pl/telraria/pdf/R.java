package pl.telraria.pdf;

public final class R {

	/** Disabled constructor. */
	private R() {
	}

}
