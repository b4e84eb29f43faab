/*
 * Stand-in for NetWare's native product-database library NInPDatB, which can't be had here: the
 * native side of com.novell.application.install.netware.NInPDB. The database is the file named
 * by databaseName (relative names resolve under the working directory), created when absent, of
 * fixed-size records: ID 8 bytes, version 11, description 61, three command lines of 256. The
 * open file and the current position are kept in the position block. Status codes are Btrieve's.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

enum { SUCCESS = 0, IO_ERROR = 2, NOT_OPEN = 3, KEY_NOT_FOUND = 4, END_OF_FILE = 9, FILE_NOT_FOUND = 12 };
enum { GET_FIRST = 0, GET_EQUAL = 1, ID_SIZE = 8, FIELDS = 6, RECORD_SIZE = 8 + 11 + 61 + 3 * 256 };
static const int fieldSizes[FIELDS] = { 8, 11, 61, 256, 256, 256 };

typedef struct {
    FILE *file;     /* NULL while the position block is not open */
    long position;  /* index of the record the next GET_FIRST returns */
} Position;

static Position getPosition(JNIEnv *env, jbyteArray block) {
    Position p;
    (*env)->GetByteArrayRegion(env, block, 0, sizeof p, (jbyte *) &p);
    return p;
}

static void putPosition(JNIEnv *env, jbyteArray block, Position p) {
    (*env)->SetByteArrayRegion(env, block, 0, sizeof p, (jbyte *) &p);
}

static int readRecord(FILE *file, long index, char *record) {
    return fseek(file, index * RECORD_SIZE, SEEK_SET) == 0 && fread(record, RECORD_SIZE, 1, file) == 1;
}

/* The index of the record with this ID, or the record count when there is none. */
static long findRecord(FILE *file, const char *id, char *record) {
    long index = 0;
    while (readRecord(file, index, record) && memcmp(record, id, ID_SIZE) != 0) {
        index++;
    }
    return index;
}

/* Copies a record's fields into the Java buffers (toJava) or the Java buffers into a record. */
static void copyFields(JNIEnv *env, jbyteArray *buffers, char *record, int toJava) {
    int offset = 0;
    for (int i = 0; i < FIELDS; offset += fieldSizes[i++]) {
        if (toJava) {
            (*env)->SetByteArrayRegion(env, buffers[i], 0, fieldSizes[i], (jbyte *) record + offset);
        } else {
            (*env)->GetByteArrayRegion(env, buffers[i], 0, fieldSizes[i], (jbyte *) record + offset);
        }
    }
}

JNIEXPORT jint JNICALL Java_com_novell_application_install_netware_NInPDB_OpenPDB(
        JNIEnv *env, jobject self, jbyteArray block, jbyteArray clientID, jint pid, jstring databaseName) {
    const char *name = (*env)->GetStringUTFChars(env, databaseName, NULL);
    Position p = { fopen(name, "r+b"), 0 };
    if (p.file == NULL) {
        p.file = fopen(name, "w+b");
    }
    (*env)->ReleaseStringUTFChars(env, databaseName, name);
    if (p.file == NULL) {
        return FILE_NOT_FOUND;
    }
    putPosition(env, block, p);
    return SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_novell_application_install_netware_NInPDB_ClosePDB(
        JNIEnv *env, jobject self, jbyteArray block, jbyteArray clientID) {
    Position p = getPosition(env, block);
    if (p.file == NULL) {
        return NOT_OPEN;
    }
    fclose(p.file);
    putPosition(env, block, (Position) { NULL, 0 });
    return SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_novell_application_install_netware_NInPDB_ResetPDB(
        JNIEnv *env, jobject self, jbyteArray block, jbyteArray clientID) {
    Position p = getPosition(env, block);
    if (p.file == NULL) {
        return NOT_OPEN;
    }
    p.position = 0;
    putPosition(env, block, p);
    return SUCCESS;
}

/* GET_FIRST returns the record at the position, GET_EQUAL the one with curProductID's ID; either
   moves the position past it and puts the following record's ID (zeros after the last) in
   nextProductID. */
JNIEXPORT jint JNICALL Java_com_novell_application_install_netware_NInPDB_GetPDBProductInfo(
        JNIEnv *env, jobject self, jbyteArray block, jbyteArray clientID, jint getType,
        jbyteArray curProductID, jbyteArray nextProductID, jbyteArray productVersion,
        jbyteArray productDescription, jbyteArray configNLM, jbyteArray configTextFile,
        jbyteArray uninstallNLM) {
    Position p = getPosition(env, block);
    if (p.file == NULL) {
        return NOT_OPEN;
    }
    char record[RECORD_SIZE];
    long index = p.position;
    if (getType == GET_EQUAL) {
        char id[ID_SIZE];
        (*env)->GetByteArrayRegion(env, curProductID, 0, ID_SIZE, (jbyte *) id);
        index = findRecord(p.file, id, record);
    }
    if (!readRecord(p.file, index, record)) {
        return getType == GET_EQUAL ? KEY_NOT_FOUND : END_OF_FILE;
    }
    jbyteArray buffers[FIELDS] = { curProductID, productVersion, productDescription,
                                   configNLM, configTextFile, uninstallNLM };
    copyFields(env, buffers, record, 1);
    p.position = index + 1;
    putPosition(env, block, p);
    if (!readRecord(p.file, p.position, record)) {
        memset(record, 0, ID_SIZE);
    }
    (*env)->SetByteArrayRegion(env, nextProductID, 0, ID_SIZE, (jbyte *) record);
    return SUCCESS;
}

/* Writes the buffers to the record with curProductID's ID, adding one when there is none. */
JNIEXPORT jint JNICALL Java_com_novell_application_install_netware_NInPDB_UpdatePDBProductInfo(
        JNIEnv *env, jobject self, jbyteArray block, jbyteArray clientID, jbyteArray curProductID,
        jbyteArray productVersion, jbyteArray productDescription, jbyteArray configNLM,
        jbyteArray configTextFile, jbyteArray uninstallNLM) {
    Position p = getPosition(env, block);
    if (p.file == NULL) {
        return NOT_OPEN;
    }
    char record[RECORD_SIZE], stored[RECORD_SIZE];
    jbyteArray buffers[FIELDS] = { curProductID, productVersion, productDescription,
                                   configNLM, configTextFile, uninstallNLM };
    copyFields(env, buffers, record, 0);
    long index = findRecord(p.file, record, stored);
    if (fseek(p.file, index * RECORD_SIZE, SEEK_SET) != 0 || fwrite(record, RECORD_SIZE, 1, p.file) != 1
            || fflush(p.file) != 0) {
        return IO_ERROR;
    }
    return SUCCESS;
}
