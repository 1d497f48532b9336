/*
 * Package-private subclass of PrimaryHttpRequest.Base that adds no members.
 */
package com.tencent.http.body;

final class MimeTypeTable extends PrimaryHttpRequest.Base
{
}
