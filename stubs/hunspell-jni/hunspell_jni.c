/*
 * Stands in for the app's native "hunspell-jni" library (libhunspell-jni.so), which is not in
 * the repository: the JNI side of pl.telraria.grammar.Hunspell, written over the system
 * libhunspell (Debian libhunspell-dev). One Hunspell handle per process, as HunspellBridge is a
 * singleton; create() replaces it. Java strings are converted to and from the dictionary's
 * encoding (SET in the .aff, ISO8859-2 for Debian's pl_PL) with iconv.
 *
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux
 *            hunspell_jni.c -lhunspell-1.7 -o libhunspell-jni.so
 */
#include <jni.h>
#include <iconv.h>
#include <stdlib.h>
#include <string.h>
#include <hunspell/hunspell.h>

static Hunhandle *handle;

/* Converts a NUL-terminated string between encodings; the result is malloc'ed, NULL on failure. */
static char *convert(const char *to, const char *from, const char *in) {
    iconv_t cd = iconv_open(to, from);
    if (cd == (iconv_t) -1) return strdup(in);
    size_t inLeft = strlen(in), outSize = inLeft * 4 + 1, outLeft = outSize - 1;
    char *out = malloc(outSize), *inPtr = (char *) in, *outPtr = out;
    if (out != NULL && iconv(cd, &inPtr, &inLeft, &outPtr, &outLeft) == (size_t) -1) {
        free(out);
        out = NULL;
    } else if (out != NULL) {
        *outPtr = '\0';
    }
    iconv_close(cd);
    return out;
}

/* The word in the dictionary's encoding, or NULL if there is no handle or it cannot be encoded. */
static char *toDic(JNIEnv *env, jstring word) {
    if (handle == NULL || word == NULL) return NULL;
    const char *utf = (*env)->GetStringUTFChars(env, word, NULL);
    if (utf == NULL) return NULL;
    char *result = convert(Hunspell_get_dic_encoding(handle), "UTF-8", utf);
    (*env)->ReleaseStringUTFChars(env, word, utf);
    return result;
}

JNIEXPORT void JNICALL Java_pl_telraria_grammar_Hunspell_create(JNIEnv *env, jobject self, jstring aff, jstring dic) {
    const char *affPath = (*env)->GetStringUTFChars(env, aff, NULL);
    const char *dicPath = (*env)->GetStringUTFChars(env, dic, NULL);
    if (handle != NULL) Hunspell_destroy(handle);
    handle = Hunspell_create(affPath, dicPath);
    (*env)->ReleaseStringUTFChars(env, aff, affPath);
    (*env)->ReleaseStringUTFChars(env, dic, dicPath);
}

/* Non-zero when the word is spelt correctly. */
JNIEXPORT jint JNICALL Java_pl_telraria_grammar_Hunspell_spell(JNIEnv *env, jobject self, jstring word) {
    char *w = toDic(env, word);
    if (w == NULL) return 0;
    int result = Hunspell_spell(handle, w);
    free(w);
    return result;
}

JNIEXPORT jobjectArray JNICALL Java_pl_telraria_grammar_Hunspell_getSuggestions(JNIEnv *env, jobject self, jstring word) {
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    char *w = toDic(env, word);
    if (w == NULL) return (*env)->NewObjectArray(env, 0, stringClass, NULL);
    char **list = NULL;
    int n = Hunspell_suggest(handle, &list, w);
    free(w);
    if (n < 0) n = 0;
    /* Suggestions that cannot be converted are left out, so the array holds no nulls. */
    char **utf = calloc(n > 0 ? n : 1, sizeof(char *));
    int count = 0;
    for (int i = 0; i < n && utf != NULL; i++) {
        char *s = convert("UTF-8", Hunspell_get_dic_encoding(handle), list[i]);
        if (s != NULL) utf[count++] = s;
    }
    if (list != NULL) Hunspell_free_list(handle, &list, n);
    jobjectArray result = (*env)->NewObjectArray(env, count, stringClass, NULL);
    for (int i = 0; i < count; i++) {
        jstring s = (*env)->NewStringUTF(env, utf[i]);
        (*env)->SetObjectArrayElement(env, result, i, s);
        (*env)->DeleteLocalRef(env, s);
        free(utf[i]);
    }
    free(utf);
    return result;
}
