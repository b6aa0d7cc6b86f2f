/*
 * Stand-in for the native kimi editor (a renderer, not rebuilt): the natives of
 * com.norvifen.frames.opengl.AndroidToKimiEditorBridge. It draws nothing. It keeps the kimi data
 * and the pictures it is given, shows its menu through KimiEditorToAndroidBridge.displayMenu, and
 * carries out the chosen action on the GL thread in render(), as the real editor does. The save
 * bytes and the rendered kimi are asked for with a redraw and handed over in the next render().
 */
#include <jni.h>
#include <stdarg.h>
#include <string.h>

#define BRIDGE "com/norvifen/frames/opengl/KimiEditorToAndroidBridge"
#define MENU_ID "editor_menu"

enum { NONE, ADD_PHOTO, SAVE, CANCEL };

static jbyteArray kimiData;
static jobject startBitmap;
static jobject addedBitmap;
static jint editorWidth;
static jint editorHeight;
static volatile int queuedAction = NONE;
static volatile int saveBytesAsked;
static volatile int renderAsked;

static void callBridge(JNIEnv *env, const char *name, const char *sig, ...) {
    jclass bridge = (*env)->FindClass(env, BRIDGE);
    jmethodID method = (*env)->GetStaticMethodID(env, bridge, name, sig);
    va_list args;
    va_start(args, sig);
    (*env)->CallStaticVoidMethodV(env, bridge, method, args);
    va_end(args);
    (*env)->DeleteLocalRef(env, bridge);
}

static void keep(JNIEnv *env, jobject *slot, jobject value) {
    if (*slot != NULL) {
        (*env)->DeleteGlobalRef(env, *slot);
    }
    *slot = value != NULL ? (*env)->NewGlobalRef(env, value) : NULL;
}

static void queue(JNIEnv *env, int action) {
    queuedAction = action;
    callBridge(env, "requestRedraw", "()V");
}

static jobjectArray strings(JNIEnv *env, const char **values, int count) {
    jobjectArray array = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < count; i++) {
        (*env)->SetObjectArrayElement(env, array, i, (*env)->NewStringUTF(env, values[i]));
    }
    return array;
}

#define NATIVE(name) JNICALL Java_com_norvifen_frames_opengl_AndroidToKimiEditorBridge_##name

JNIEXPORT void NATIVE(init)(JNIEnv *env, jclass cls) {
    queuedAction = NONE;
    saveBytesAsked = 0;
    renderAsked = 0;
}

JNIEXPORT void NATIVE(startEditor)(JNIEnv *env, jclass cls, jbyteArray bytes, jobject bitmap, jint width, jint height) {
    keep(env, (jobject *) &kimiData, bytes);
    keep(env, &startBitmap, bitmap);
    keep(env, &addedBitmap, NULL);
    editorWidth = width;
    editorHeight = height;
}

JNIEXPORT void NATIVE(endEditor)(JNIEnv *env, jclass cls) {
    keep(env, (jobject *) &kimiData, NULL);
    keep(env, &startBitmap, NULL);
    keep(env, &addedBitmap, NULL);
    queuedAction = NONE;
    saveBytesAsked = 0;
    renderAsked = 0;
}

JNIEXPORT void NATIVE(resize)(JNIEnv *env, jclass cls, jint width, jint height) {
    editorWidth = width;
    editorHeight = height;
}

JNIEXPORT void NATIVE(hwMenu)(JNIEnv *env, jclass cls) {
    const char *titles[] = { "Add photo", "Save", "Cancel" };
    const char *ids[] = { "add_photo", "save", "cancel" };
    callBridge(env, "displayMenu", "(Ljava/lang/String;Ljava/lang/String;[Ljava/lang/String;[Ljava/lang/String;)V",
            (*env)->NewStringUTF(env, "Kimi"), (*env)->NewStringUTF(env, MENU_ID),
            strings(env, titles, 3), strings(env, ids, 3));
}

JNIEXPORT void NATIVE(hwBack)(JNIEnv *env, jclass cls) {
    queue(env, CANCEL);
}

JNIEXPORT void NATIVE(menuEvent)(JNIEnv *env, jclass cls, jstring dialogId, jstring optionId) {
    const char *dialog = (*env)->GetStringUTFChars(env, dialogId, NULL);
    const char *option = (*env)->GetStringUTFChars(env, optionId, NULL);
    if (strcmp(dialog, MENU_ID) == 0) {
        if (strcmp(option, "add_photo") == 0) {
            queue(env, ADD_PHOTO);
        } else if (strcmp(option, "save") == 0) {
            queue(env, SAVE);
        } else if (strcmp(option, "cancel") == 0) {
            queue(env, CANCEL);
        }
    }
    (*env)->ReleaseStringUTFChars(env, dialogId, dialog);
    (*env)->ReleaseStringUTFChars(env, optionId, option);
}

static void answerRender(JNIEnv *env) {
    jobject picture = addedBitmap != NULL ? addedBitmap : startBitmap;
    if (picture == NULL) {
        jclass bridge = (*env)->FindClass(env, BRIDGE);
        jmethodID newBitmap = (*env)->GetStaticMethodID(env, bridge, "newBitmap", "(II)Landroid/graphics/Bitmap;");
        picture = (*env)->CallStaticObjectMethod(env, bridge, newBitmap, editorWidth, editorHeight);
    }
    callBridge(env, "saveRenderedKimi", "(Landroid/graphics/Bitmap;)V", picture);
}

JNIEXPORT void NATIVE(render)(JNIEnv *env, jclass cls) {
    int action = queuedAction;
    queuedAction = NONE;
    if (saveBytesAsked) {
        saveBytesAsked = 0;
        callBridge(env, "saveKimiBytes", "([B)V", kimiData);
    }
    if (renderAsked) {
        renderAsked = 0;
        answerRender(env);
    }
    switch (action) {
        case ADD_PHOTO: callBridge(env, "addImage", "()V"); break;
        case SAVE: callBridge(env, "saveAndExitEditor", "()V"); break;
        case CANCEL: callBridge(env, "cancelEditing", "()V"); break;
        default: break;
    }
}

JNIEXPORT void NATIVE(getKimiSaveBytes)(JNIEnv *env, jclass cls) {
    saveBytesAsked = 1;
    callBridge(env, "requestRedraw", "()V");
}

JNIEXPORT void NATIVE(getRenderedKimi)(JNIEnv *env, jclass cls, jint length) {
    renderAsked = 1;
    callBridge(env, "requestRedraw", "()V");
}

JNIEXPORT void NATIVE(imageFromCameraOrGalleryCallback)(JNIEnv *env, jclass cls, jobject bitmap) {
    keep(env, &addedBitmap, bitmap);
    callBridge(env, "requestRedraw", "()V");
}

JNIEXPORT void NATIVE(touchesBegan)(JNIEnv *env, jclass cls, jfloatArray x, jfloatArray y) {
}

JNIEXPORT void NATIVE(touchesMoved)(JNIEnv *env, jclass cls, jfloatArray x, jfloatArray y) {
}

JNIEXPORT void NATIVE(touchesEnded)(JNIEnv *env, jclass cls, jfloatArray x, jfloatArray y) {
}
