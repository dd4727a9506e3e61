/*
 * Upload kinds; push uploads stop for a user after one success.
 */
package trail;

public enum  TrailUploadType {
    none,

    push; //push轨迹，同一用户上传成功后不再重复上传
}
