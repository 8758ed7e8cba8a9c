/*
 * Describes speech failures as plain data objects and turns them into throwable exceptions. Each
 * nested error subclass fixes a numeric code in its detailed constructors, either as a literal or
 * by copying its own public static code field into the inherited instance field. It passes
 * details, an optional user-facing message and a silent flag up to the base constructors.
 * toException then maps each error subclass to a matching exception subclass that keeps only the
 * details text, and the exception classes carry nothing beyond that message.
 */
package pl.telraria.native_tts;

import javax.annotation.Nullable;

public class SpeechError {
    /**
     * Technical description; the only field that toException carries into the exception it builds.
     */
    protected String details;
    @Nullable
    protected String friendlyMsg;

    /**
     * Boxed so it can stay null: the base constructors and the no-argument subclass constructors
     * never set it, and only the subclass constructors that take details assign a value.
     */
    protected Integer code;
    /**
     * Defaults to false; only the three-argument constructors, here and in the subclasses, can
     * make it true.
     */
    protected boolean silent;

    public Integer getCode() {
        return code;
    }

    public boolean isSilent() {
        return silent;
    }

    @Nullable
    public String getFriendlyMsg() {
        return friendlyMsg;
    }

    public SpeechError() {
    }

    /**
     * Leaves friendlyMsg null, code null and silent false.
     */
    public SpeechError(String details) {
        this.details = details;
    }

    public SpeechError(String details, String friendlyMsg) {
        this.details = details;
        this.friendlyMsg = friendlyMsg;
        this.silent = false;
    }

    public SpeechError(String details, String friendlyMsg, boolean silent) {
        this.details = details;
        this.friendlyMsg = friendlyMsg;
        this.silent = silent;
    }


    /**
     * Tests the runtime class against each error subclass in turn and wraps details in the
     * matching exception; DownloadError and DownloadErrorAfterBoot both become DownloadException.
     * A class cannot extend two of these sibling classes, so at most one branch matches and the
     * order of checks does not change the result. code, friendlyMsg and silent are not carried
     * over.
     */
    public Exception toException(){
        if (this instanceof SpeechEngineError) {
            return new EngineSpeechException(this.details);
        } else if ((this instanceof DownloadError)||(this instanceof DownloadErrorAfterBoot)) {
            return new DownloadException(this.details);
        } else if (this instanceof UnknownError) {
            return new UnknownException(this.details);
        } else if (this instanceof NotAllVoicesError) {
            return new NotAllVoicesException(this.details);
        } else if (this instanceof NoVoicesError) {
            return new NoVoicesException(this.details);
        } else if (this instanceof LegacyVoiceError) {
            return new LegacyVoiceException(this.details);
        } else if (this instanceof SpecificVoiceError) {
            return new SpecificVoiceException(this.details);
        } else if (this instanceof UtteranceError) {
            return new UterranceException(this.details);
        } else if (this instanceof StackOverflowError) {
            return new StackOveflowException(this.details);
        } else if (this instanceof AbortedError) {
            return new AbortedException(this.details);
        }else{
            // Reached for a plain SpeechError or any subclass not tested above; the exception has
            // no message, so details is dropped.
            return new Exception();
        }
    }

    public static class UnknownError extends SpeechError {
        /**
         * Leaves code null, as do the no-argument constructors of SpeechEngineError,
         * DownloadError, DownloadErrorAfterBoot and NotAllVoicesError.
         */
        public UnknownError() {
        }

        public UnknownError(String details, String friendlyMsg) {
            super(details, friendlyMsg);
            this.code = 403;
        }
    }

    public static class LegacyVoiceError extends SpeechError {
        /**
         * Public, static and mutable: the constructor copies whatever it holds at that moment, so
         * reassigning it changes the code of every LegacyVoiceError built afterwards.
         */
        public static Integer code = 405;

        public LegacyVoiceError(String details, String friendlyMsg) {
            super(details, friendlyMsg, false);
            // Inside this class the simple name code means the static field, which hides the
            // inherited one, so this copies 405 into the instance field that getCode reads.
            super.code = code;
        }
    }

    public static class SpeechEngineError extends SpeechError {
        public SpeechEngineError() {
        }

        public SpeechEngineError(String details, String friendlyMsg) {
            super(details, friendlyMsg);
            this.code = 401;
        }
    }

    public static class NoVoicesError extends SpeechError {
        public NoVoicesError(String details, String friendlyMsg) {
            super(details, friendlyMsg);
            this.code = 404;
        }

        public NoVoicesError(String details, String friendlyMsg, boolean silent) {
            super(details, friendlyMsg, silent);
            this.code = 404;
        }
    }

    public static class DownloadError extends SpeechError {
        public static Integer code = 402;

        public DownloadError() {
        }

        public DownloadError(String details, String friendlyMsg) {
            super(details, friendlyMsg);
            super.code = DownloadError.code;
        }

        public DownloadError(String details, String friendlyMsg, boolean silent) {
            super(details, friendlyMsg, silent);
            super.code = DownloadError.code;
        }
    }

    /**
     * Has its own code, 409, yet toException turns it into DownloadException just like
     * DownloadError, so a caller that must tell the two apart has to check getCode or the error
     * class before converting.
     */
    public static class DownloadErrorAfterBoot extends SpeechError {
        public static Integer code = 409;

        public DownloadErrorAfterBoot() {
        }

        public DownloadErrorAfterBoot(String details, String friendlyMsg) {
            super(details, friendlyMsg);
            super.code = DownloadErrorAfterBoot.code;
        }

        public DownloadErrorAfterBoot(String details, String friendlyMsg, boolean silent) {
            super(details, friendlyMsg, silent);
            super.code = DownloadErrorAfterBoot.code;
        }
    }

    public static class UtteranceError extends SpeechError {
        public static Integer code = 407;

        /**
         * Passes silent as false explicitly, which gives the same result as the base two-argument
         * constructor.
         */
        public UtteranceError(String details, String friendlyMsg) {
            super(details, friendlyMsg, false);
            super.code = UtteranceError.code;
        }

        public UtteranceError(String details, String friendlyMsg, boolean silent) {
            super(details, friendlyMsg, silent);
            super.code = UtteranceError.code;
        }
    }

    public static class SpecificVoiceError extends SpeechError {
        public static Integer code = 406;

        public SpecificVoiceError(String details, String friendlyMsg) {
            super(details, friendlyMsg, false);
            super.code = SpecificVoiceError.code;
        }
    }

    public static class AbortedError extends SpeechError {
        public static Integer code = 500;

        public AbortedError(String details, String friendlyMsg) {
            super(details, friendlyMsg, false);
            super.code = AbortedError.code;
        }

        public AbortedError(String details, String friendlyMsg, boolean silent) {
            super(details, friendlyMsg, silent);
            super.code = AbortedError.code;
        }
    }

    /**
     * Shares its simple name with java.lang.StackOverflowError; within SpeechError the member
     * class shadows the implicitly imported one, so the check in toException refers to this class.
     */
    public static class StackOverflowError extends SpeechError {
        public static Integer code = 408;

        public StackOverflowError(String details, String friendlyMsg) {
            super(details, friendlyMsg, false);
            super.code = StackOverflowError.code;
        }

        public StackOverflowError(String details, String friendlyMsg, boolean silent) {
            super(details, friendlyMsg, silent);
            super.code = StackOverflowError.code;
        }
    }

    /**
     * Code 400 is written as a literal in both detailed constructors rather than kept in a static
     * field, so unlike DownloadError there is no NotAllVoicesError.code to read.
     */
    public static class NotAllVoicesError extends SpeechError {
        public NotAllVoicesError() {
        }

        public NotAllVoicesError(String details, String friendlyMsg) {
            super(details, friendlyMsg);
            this.code = 400;
        }

        public NotAllVoicesError(String details, String friendlyMsg, boolean silent) {
            super(details, friendlyMsg, silent);
            this.code = 400;
        }
    }

    /**
     * Each exception class from here on only forwards details to Exception as its message;
     * toException picks among them by error subclass.
     */
    public static class UnknownException extends Exception {
        public UnknownException(String details) {
            super(details);
        }
    }

    public static class EngineSpeechException extends Exception {
        public EngineSpeechException(String details) {
            super(details);
        }
    }

    public static class NoVoicesException extends Exception {
        public NoVoicesException(String details) {
            super(details);
        }
    }

    public static class NotAllVoicesException extends Exception {
        public NotAllVoicesException(String details) {
            super(details);
        }
    }

    public static class LegacyVoiceException extends Exception {
        public LegacyVoiceException(String details) {
            super(details);
        }
    }


    public static class SpecificVoiceException extends Exception {
        public SpecificVoiceException(String details) {
            super(details);
        }
    }


    public static class UterranceException extends Exception {
        public UterranceException(String details) {
            super(details);
        }
    }

    public static class StackOveflowException extends Exception {
        public StackOveflowException(String details) {
            super(details);
        }
    }

    public static class AbortedException extends Exception {
        public AbortedException(String details) {
            super(details);
        }
    }

    public static class DownloadException extends Exception {
        public DownloadException(String details) {
            super(details);
        }
    }
}
