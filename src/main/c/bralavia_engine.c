/*
 * The engine library that GlobalConfig loads: each getter that the app calls returns the engine's
 * base URL (the build setting ENGINE_URL) followed by that getter's own path.
 */
#include <jni.h>

#ifndef ENGINE_URL
#define ENGINE_URL "http://localhost:8765/"
#endif

#define ENGINE_GETTER(name, path) \
    JNIEXPORT jstring JNICALL Java_com_bralavia_util_config_GlobalConfig_##name(JNIEnv *env, jobject self) \
    { \
        return (*env)->NewStringUTF(env, ENGINE_URL path); \
    }

/* the three feeds */
ENGINE_GETTER(getEngineConcert, "feed/concert.json")
ENGINE_GETTER(getEngineProject, "feed/project.json")
ENGINE_GETTER(getEngineDemo, "feed/demo.json")

/* bases of the sequence files: <base>lmu_<id>/seq<n>.txt, <base>demo/<id>_demo.txt */
ENGINE_GETTER(getEngineSongConcert, "sequence/concert/")
ENGINE_GETTER(getEngineSeqProject, "sequence/project/")
ENGINE_GETTER(getEngineSeqDemo, "sequence/")

/* base of the demo audio: <base>demo_<id>.mp3 */
ENGINE_GETTER(getEngineSongDemo, "audio/")
