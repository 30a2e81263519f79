/*
 * ApkPatchLibrary: native side of com.valrovan.sdk.so.PatchUtil.
 *
 * PatchUtil.patch(oldFile, newFile, patchFile) builds newFile from oldFile and a patch in the
 * bsdiff 4.x format (as Debian's `bsdiff` writes it) and returns 0 on success, non-zero on failure
 * (the caller only tests `!= 0`). On failure no partial newFile is left behind.
 *
 * Patch layout:
 *   0..7    "BSDIFF40"
 *   8..15   length of the bzip2-compressed control block
 *   16..23  length of the bzip2-compressed diff block
 *   24..31  size of the new file
 *   then the control block, the diff block, and the bzip2-compressed extra block (to the end).
 * Numbers are 64-bit little-endian, sign and magnitude (the top bit of the last byte is the sign).
 * The control block is a list of triples (add, copy, seek): take `add` bytes of the diff block and
 * add each to the old byte at the old position (bytes outside the old file count as 0), then append
 * `copy` bytes of the extra block, then move the old position by `seek` (may be negative).
 */
#include <jni.h>
#include <bzlib.h>
#include <errno.h>
#include <fcntl.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

enum {
    PATCH_OK = 0,
    PATCH_ERR_ARGS = 1,      /* a null path */
    PATCH_ERR_OLD = 2,       /* old file unreadable */
    PATCH_ERR_PATCH = 3,     /* patch file unreadable */
    PATCH_ERR_CORRUPT = 4,   /* not a valid BSDIFF40 patch */
    PATCH_ERR_WRITE = 5,     /* new file not writable */
    PATCH_ERR_MEMORY = 6
};

/* Reads the whole file into a malloc'd buffer (at least 1 byte allocated). */
static int read_file(const char *path, unsigned char **out, int64_t *len) {
    int fd = open(path, O_RDONLY);
    if (fd < 0) return -1;
    struct stat st;
    if (fstat(fd, &st) != 0 || st.st_size < 0) { close(fd); return -1; }
    unsigned char *buf = malloc((size_t) st.st_size + 1);
    if (buf == NULL) { close(fd); return -2; }
    int64_t got = 0;
    while (got < st.st_size) {
        ssize_t n = read(fd, buf + got, (size_t) (st.st_size - got));
        if (n < 0 && errno == EINTR) continue;
        if (n <= 0) { free(buf); close(fd); return -1; }
        got += n;
    }
    close(fd);
    *out = buf;
    *len = got;
    return 0;
}

static int write_file(const char *path, const unsigned char *buf, int64_t len) {
    int fd = open(path, O_WRONLY | O_CREAT | O_TRUNC, 0644);
    if (fd < 0) return -1;
    int64_t done = 0;
    while (done < len) {
        ssize_t n = write(fd, buf + done, (size_t) (len - done));
        if (n < 0 && errno == EINTR) continue;
        if (n <= 0) { close(fd); return -1; }
        done += n;
    }
    return close(fd) == 0 ? 0 : -1;
}

/* 8-byte sign-magnitude little-endian number. */
static int64_t read_off(const unsigned char *p) {
    int64_t v = p[7] & 0x7f;
    for (int i = 6; i >= 0; i--) v = (v << 8) | p[i];
    return (p[7] & 0x80) ? -v : v;
}

/* A bzip2 stream over one block of the patch held in memory. */
typedef struct {
    bz_stream strm;
    int open;
    int ended;
} BzBlock;

static int bz_open(BzBlock *b, const unsigned char *data, int64_t len) {
    memset(b, 0, sizeof(*b));
    if (BZ2_bzDecompressInit(&b->strm, 0, 0) != BZ_OK) return -1;
    b->open = 1;
    b->strm.next_in = (char *) data;
    b->strm.avail_in = (unsigned int) len;
    return 0;
}

/* Fills exactly len bytes; -1 if the block is short or damaged. */
static int bz_read(BzBlock *b, unsigned char *dst, int64_t len) {
    while (len > 0) {
        if (b->ended) return -1;
        unsigned int chunk = len > 0x40000000 ? 0x40000000 : (unsigned int) len;
        b->strm.next_out = (char *) dst;
        b->strm.avail_out = chunk;
        int rc = BZ2_bzDecompress(&b->strm);
        unsigned int made = chunk - b->strm.avail_out;
        if (rc == BZ_STREAM_END) b->ended = 1;
        else if (rc != BZ_OK) return -1;
        else if (made == 0 && b->strm.avail_in == 0) return -1; /* input used up */
        dst += made;
        len -= made;
    }
    return 0;
}

static void bz_close(BzBlock *b) {
    if (b->open) BZ2_bzDecompressEnd(&b->strm);
    b->open = 0;
}

static int apply_patch(const char *old_path, const char *new_path, const char *patch_path) {
    unsigned char *patch = NULL, *old = NULL, *out = NULL;
    int64_t patch_len = 0, old_len = 0;
    BzBlock ctrl, diff, extra;
    int opened = 0;
    int rc;

    rc = read_file(patch_path, &patch, &patch_len);
    if (rc != 0) return rc == -2 ? PATCH_ERR_MEMORY : PATCH_ERR_PATCH;
    rc = PATCH_ERR_CORRUPT;
    if (patch_len < 32 || memcmp(patch, "BSDIFF40", 8) != 0) goto done;
    int64_t ctrl_len = read_off(patch + 8);
    int64_t diff_len = read_off(patch + 16);
    int64_t new_len = read_off(patch + 24);
    if (ctrl_len < 0 || diff_len < 0 || new_len < 0
        || ctrl_len > patch_len - 32 || diff_len > patch_len - 32 - ctrl_len
        || ctrl_len > 0xffffffffLL || diff_len > 0xffffffffLL
        || patch_len - 32 - ctrl_len - diff_len > 0xffffffffLL) goto done;

    int r = read_file(old_path, &old, &old_len);
    if (r != 0) { rc = r == -2 ? PATCH_ERR_MEMORY : PATCH_ERR_OLD; goto done; }
    out = malloc((size_t) new_len + 1);
    if (out == NULL) { rc = PATCH_ERR_MEMORY; goto done; }

    const unsigned char *p = patch + 32;
    if (bz_open(&ctrl, p, ctrl_len) != 0) { rc = PATCH_ERR_MEMORY; goto done; }
    opened = 1;
    if (bz_open(&diff, p + ctrl_len, diff_len) != 0) { rc = PATCH_ERR_MEMORY; goto done; }
    opened = 2;
    if (bz_open(&extra, p + ctrl_len + diff_len, patch_len - 32 - ctrl_len - diff_len) != 0) {
        rc = PATCH_ERR_MEMORY;
        goto done;
    }
    opened = 3;

    int64_t new_pos = 0, old_pos = 0;
    while (new_pos < new_len) {
        unsigned char t[24];
        if (bz_read(&ctrl, t, 24) != 0) goto done;
        int64_t add = read_off(t), copy = read_off(t + 8), seek = read_off(t + 16);
        if (add < 0 || copy < 0 || add > new_len - new_pos) goto done;

        if (bz_read(&diff, out + new_pos, add) != 0) goto done;
        for (int64_t i = 0; i < add; i++) {
            int64_t o = old_pos + i;
            if (o >= 0 && o < old_len) out[new_pos + i] += old[o];
        }
        new_pos += add;
        old_pos += add;

        if (copy > new_len - new_pos) goto done;
        if (bz_read(&extra, out + new_pos, copy) != 0) goto done;
        new_pos += copy;

        if ((seek > 0 && old_pos > INT64_MAX - seek) || (seek < 0 && old_pos < INT64_MIN - seek)) goto done;
        old_pos += seek;
    }

    if (write_file(new_path, out, new_len) != 0) {
        unlink(new_path);
        rc = PATCH_ERR_WRITE;
        goto done;
    }
    rc = PATCH_OK;

done:
    if (opened >= 3) bz_close(&extra);
    if (opened >= 2) bz_close(&diff);
    if (opened >= 1) bz_close(&ctrl);
    free(out);
    free(old);
    free(patch);
    return rc;
}

JNIEXPORT jint JNICALL
Java_com_valrovan_sdk_so_PatchUtil_patch(JNIEnv *env, jclass clazz,
                                         jstring old_file, jstring new_file, jstring patch_file) {
    (void) clazz;
    if (old_file == NULL || new_file == NULL || patch_file == NULL) return PATCH_ERR_ARGS;
    const char *o = (*env)->GetStringUTFChars(env, old_file, NULL);
    const char *n = (*env)->GetStringUTFChars(env, new_file, NULL);
    const char *p = (*env)->GetStringUTFChars(env, patch_file, NULL);
    jint rc = (o && n && p) ? apply_patch(o, n, p) : PATCH_ERR_MEMORY;
    if (o) (*env)->ReleaseStringUTFChars(env, old_file, o);
    if (n) (*env)->ReleaseStringUTFChars(env, new_file, n);
    if (p) (*env)->ReleaseStringUTFChars(env, patch_file, p);
    return rc;
}
