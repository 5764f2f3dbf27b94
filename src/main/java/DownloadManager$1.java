/**
 * Declares an empty class with no fields, methods or constructors.
 */
class DownloadManager$1 {
}
