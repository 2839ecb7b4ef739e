/*
 * lib-networking: the native side of com.valtarex.lib.net.InterfaceInfo.
 * nativeGetAll() returns one InterfaceInfo per IPv4 interface address, from getifaddrs.
 */
#include <jni.h>
#include <ifaddrs.h>
#include <net/if.h>
#include <netinet/in.h>
#include <string.h>

static jbyteArray ipv4Bytes(JNIEnv *env, struct sockaddr *address)
{
    jbyteArray bytes;
    if (address == NULL || address->sa_family != AF_INET)
        return NULL;
    bytes = (*env)->NewByteArray(env, 4);
    if (bytes != NULL)
        (*env)->SetByteArrayRegion(env, bytes, 0, 4,
                (const jbyte *) &((struct sockaddr_in *) address)->sin_addr.s_addr);
    return bytes;
}

JNIEXPORT jobjectArray JNICALL
Java_com_valtarex_lib_net_InterfaceInfo_nativeGetAll(JNIEnv *env, jclass infoClass)
{
    struct ifaddrs *all, *entry;
    jmethodID constructor;
    jobjectArray result;
    jsize count = 0, index = 0;

    if (getifaddrs(&all) != 0)
        return NULL;
    for (entry = all; entry != NULL; entry = entry->ifa_next)
        if (entry->ifa_addr != NULL && entry->ifa_addr->sa_family == AF_INET)
            count++;

    constructor = (*env)->GetMethodID(env, infoClass, "<init>", "([B[B[BZZZZZ)V");
    result = constructor == NULL ? NULL : (*env)->NewObjectArray(env, count, infoClass, NULL);
    for (entry = all; result != NULL && entry != NULL; entry = entry->ifa_next) {
        unsigned int flags = entry->ifa_flags;
        jobject info;
        if (entry->ifa_addr == NULL || entry->ifa_addr->sa_family != AF_INET)
            continue;
        info = (*env)->NewObject(env, infoClass, constructor,
                ipv4Bytes(env, entry->ifa_addr),
                (flags & IFF_BROADCAST) ? ipv4Bytes(env, entry->ifa_broadaddr) : NULL,
                ipv4Bytes(env, entry->ifa_netmask),
                (jboolean) ((flags & IFF_UP) != 0),
                (jboolean) ((flags & IFF_BROADCAST) != 0),
                (jboolean) ((flags & IFF_LOOPBACK) != 0 && (flags & IFF_RUNNING) != 0),
                (jboolean) ((flags & IFF_POINTOPOINT) != 0),
                (jboolean) ((flags & IFF_MULTICAST) != 0));
        if (info == NULL) {
            result = NULL;
            break;
        }
        (*env)->SetObjectArrayElement(env, result, index++, info);
        (*env)->DeleteLocalRef(env, info);
    }
    freeifaddrs(all);
    return result;
}
