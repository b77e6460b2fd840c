/*
 * Runs ReviewActivity against ShopServer, covering a new review, editing and deleting an existing
 * one, validation messages and media limits. setUp points ServerConfig at the server and sets the
 * member values the app sends, then registers Media as the provider that picker results resolve
 * to; items is the shared gallery and is cleared before each test. open builds the activity from a
 * WebInterfaceData.Request and waits until contentLayout has rows from the server. pick and
 * returnText replay activity results as the picker and text editor would, and dialogMessage waits
 * for, reads and dismisses the latest dialog. Stored reviews and files are checked through the
 * server's maps.
 */
package kr.co.zenlator.m

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.database.MatrixCursor
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import app.listeners.ServerConfig
import java.io.File
import java.util.Base64
import kr.co.zenlator.m.data.ReviewRequest
import kr.co.zenlator.m.data.WebInterfaceData
import kr.co.zenlator.m.stub.ShopServer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class ReviewActivityTest {
    /** The gallery the picker hands media from: name to (type, bytes, claimed size). */
    class Media : ContentProvider() {
        override fun onCreate() = true
        /**
         * The MIME type comes from the registered item, so an unknown name gives null.
         */
        override fun getType(uri: Uri) = items[uri.lastPathSegment]?.first
        /**
         * Returns one row for any query. SIZE gets the claimed size and every other column the
         * name, so DISPLAY_NAME reads as the file name; a null projection yields both columns. The
         * claimed size can differ from the byte count, which lets tests present large files
         * without storing them. An unknown name throws on !!.
         */
        override fun query(uri: Uri, projection: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(projection ?: arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply {
                addRow(columnNames.map { if (it == OpenableColumns.SIZE) items[uri.lastPathSegment]!!.third else uri.lastPathSegment })
            }
        /**
         * Each call writes the item's bytes to a new temp file and opens it read-only, so readers
         * get exactly those bytes.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            File.createTempFile("media", null).apply { writeBytes(items[uri.lastPathSegment]!!.second) }
                .let { ParcelFileDescriptor.open(it, ParcelFileDescriptor.MODE_READ_ONLY) }
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    companion object {
        /**
         * Kept in the companion because Robolectric creates the provider instance while the tests
         * fill the map; keys are the Uri's last path segment.
         */
        val items = HashMap<String, Triple<String, ByteArray, Long>>()
        /**
         * Longer than the 25-character minimum the form enforces, so it passes the text check.
         */
        const val TEXT = "니트가 부드럽고 따뜻해서 겨울 내내 잘 입을 것 같아요. 추천합니다!"
    }

    private lateinit var server: ShopServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = ShopServer.start(0)
        ServerConfig.prefs().edit().putString("pref_server", server.url()).commit()
        ServerConfig.BASE_URL = server.url() + "/" // as IntroActivity sets it from pref_server
        // mbrNo is kept Base64-encoded, and seedReview sends this same value.
        ServerConfig.mbrNo = Base64.getEncoder().encodeToString("ab10000001xyz".toByteArray())
        ServerConfig.chkKey = "c0ffee01"
        // The authority matches the content Uris that pick returns.
        Robolectric.setupContentProvider(Media::class.java, "media.test")
        items.clear()
    }

    @After
    fun tearDown() = server.close()

    /**
     * Idles the main looper, returns the first non-null result of done, and sleeps 20 ms between
     * rounds so network threads progress. It gives up after 15 s of wall-clock time with an
     * AssertionError.
     */
    private fun <T : Any> runUntil(done: () -> T?): T {
        val end = System.currentTimeMillis() + 15000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            done()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private fun open(type: String, evalNo: String? = null): ReviewActivity {
        // Type 00 opens a new review and 10 an existing one named by evalNo. The codes 10 and 20
        // come back as the content_cd of the two answers.
        val params = WebInterfaceData.Request(type, "G1001", "O20250101001", "1", evalNo, "10", "20", "")
        val intent = Intent(app, ReviewActivity::class.java).putExtra("params", params)
        val review = Robolectric.buildActivity(ReviewActivity::class.java, intent).setup().get()
        // Returns only after the form has built its rows from the server reply, so tests can click
        // answers right away.
        runUntil { review.binding.contentLayout.childCount.takeIf { it > 0 } }
        return review
    }

    /**
     * Slots in photoLayout are in pick order, and an empty slot after the last filled one takes
     * the next pick.
     */
    private fun slot(review: ReviewActivity, i: Int) = review.binding.photoLayout.getChildAt(i)

    /** Taps [view], which opens the picker, and picks the gallery item [name] (an image unless put there before). */
    private fun pick(review: ReviewActivity, view: View, name: String, type: String = "image/jpeg", size: Long = 1000) {
        // putIfAbsent keeps an item a test registered earlier, such as a video or a real image.
        // Otherwise the content is just the name's bytes.
        items.putIfAbsent(name, Triple(type, name.toByteArray(), size))
        view.performClick()
        val started = shadowOf(review).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, started.intent.action)
        // Both image and video pickers take the intent.
        for (type in listOf("image/*", "video/*")) assertTrue(IntentFilter(Intent.ACTION_PICK, type).match(review.contentResolver, started.intent, false, "t") >= 0)
        // The result points at the Media provider, so the activity reads type, size and bytes from
        // items.
        shadowOf(review).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media.test/$name")))
    }

    /** Taps the review text, which opens ReviewTextActivity, and hands [text] back as its send would. */
    private fun returnText(review: ReviewActivity, text: String) {
        review.binding.reviewText.performClick()
        val started = shadowOf(review).nextStartedActivityForResult
        // extra_review_text is the key ReviewTextActivity's send uses, as the first test's real
        // round trip shows.
        shadowOf(review).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("extra_review_text", text))
    }

    /**
     * Clicks the button at index in every RadioGroup, giving all questions the same answer.
     */
    private fun answerAll(review: ReviewActivity, index: Int) =
        review.binding.contentLayout.children.filterIsInstance<RadioGroup>().forEach { it.getChildAt(index).performClick() }

    private fun submitAndFinish(review: ReviewActivity) {
        review.binding.submitButton.performClick()
        // Submission is asynchronous, so this waits for the activity to finish and then checks it
        // returned RESULT_OK.
        runUntil { review.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(review).resultCode)
    }

    /**
     * Dismissing the dialog after reading it makes the next call wait for a new dialog instead of
     * matching this one.
     */
    private fun dialogMessage(): String = runUntil { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }.let {
        val message = it.findViewById<TextView>(android.R.id.message).text.toString()
        it.dismiss()
        message
    }

    @Test
    fun newReviewIsStoredWithRatingAnswersTextAndTwoImages() {
        val review = open("00")
        assertEquals(View.GONE, review.binding.deleteButton.visibility)
        assertEquals("캐시미어 니트", review.binding.goodsName.text.toString())
        runUntil { review.binding.goodsImage.drawable }

        review.binding.scoreRatingBar.rating = 3.5f // rounded up onto the stars
        assertEquals(4f, review.binding.starRatingBar.rating)
        answerAll(review, 1)

        // One real pass through ReviewTextActivity, whose result code and intent are handed back
        // unchanged.
        review.binding.reviewText.performClick()
        val editor = shadowOf(review).nextStartedActivityForResult
        val textScreen = Robolectric.buildActivity(ReviewTextActivity::class.java, editor.intent).setup().get()
        textScreen.binding.pushListEtv.setText(TEXT)
        // The counter shows the text length out of a 2000-character limit.
        assertEquals("(${TEXT.length}/2000자)", textScreen.binding.pushListCnt.text.toString())
        textScreen.binding.pushListSend.performClick()
        assertTrue(textScreen.isFinishing)
        shadowOf(review).receiveResult(editor.intent, shadowOf(textScreen).resultCode, shadowOf(textScreen).resultIntent)
        assertEquals(TEXT, review.binding.reviewText.text.toString())
        assertEquals("(${TEXT.length}/2000자)", review.binding.reviewTextCount.text.toString())

        // A real image from the stubs folder, so slot 0 decodes a drawable; other picks carry only
        // their names as bytes.
        val photo = File("stubs/kr/co/zenlator/m/stub/placeholder.png").readBytes()
        items["front.jpg"] = Triple("image/jpeg", photo, photo.size.toLong())
        pick(review, review.binding.addPhotoButton, "front.jpg")
        runUntil { slot(review, 0).findViewById<ImageView>(R.id.image_view).drawable }
        // Once one photo is in, slot 1 is the picker target. With two photos, the add button hides
        // and each filled slot shows its button_preview control.
        pick(review, slot(review, 1), "back.png", "image/png")
        assertEquals(View.GONE, review.binding.addPhotoButton.visibility)
        assertEquals(View.VISIBLE, slot(review, 1).findViewById<View>(R.id.button_preview).visibility)
        submitAndFinish(review)

        // Exactly one review is stored. The rating is sent as 4.0, and answer index 1 is stored as
        // score_divi 2.
        val stored = server.reviews().values.single()
        assertEquals("4.0", stored.get("star_score").asString)
        assertEquals(TEXT, stored.get("cont").asString)
        assertEquals("""[{"content_cd":"10","score_divi":"2"},{"content_cd":"20","score_divi":"2"}]""", stored.get("content").toString())
        // files lists server file numbers in slot order; each resolves to the uploaded name, type
        // and bytes.
        val files = stored.getAsJsonArray("files").map { server.files()[it.asString]!! }
        assertEquals(listOf("front.jpg", "back.png"), files.map { it.name })
        assertEquals(listOf("image/jpeg", "image/png"), files.map { it.contentType })
        assertArrayEquals("back.png".toByteArray(), files[1].bytes)
    }

    /** Posts a review with two files the way the app does, and returns its number. */
    private fun seedReview(): String {
        // The answers 2 and 1 let the edit test check which radio buttons are restored.
        val eval = """{"mbrNo":"${ServerConfig.mbrNo}","chkKey":"c0ffee01","goods_no":"G1001","ord_no":"O20250101001",
            "ord_dtl_no":"1","star_score":"4.0","cont":"$TEXT","content":[{"content_cd":"10","score_divi":"2"},
            {"content_cd":"20","score_divi":"1"}]}"""
        // A multipart form with the JSON eval part and two files, posted directly to the server
        // the same way the app does.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("eval", null, eval.toRequestBody("text/plain".toMediaType()))
            .addFormDataPart("uploadfile1", "old1.jpg", "old1".toRequestBody("image/jpeg".toMediaType()))
            .addFormDataPart("uploadfile2", "old2.jpg", "old2".toRequestBody("image/jpeg".toMediaType()))
            .build()
        val request = Request.Builder().url(server.url() + "/app/insertGoodsReview.action").post(body).build()
        // execute is synchronous, so the review exists before keys is read, and close releases the
        // response.
        OkHttpClient().newCall(request).execute().close()
        return server.reviews().keys.single()
    }

    @Test
    fun existingReviewOpensForEditIsChangedThenDeleted() {
        val evalNo = seedReview()
        // The numbers of the two saved files, in slot order.
        val (old1, old2) = server.reviews()[evalNo]!!.getAsJsonArray("files").map { it.asString }
        val review = open("10", evalNo)
        assertEquals("상품리뷰 수정", review.binding.titleText.text.toString())
        assertEquals(View.VISIBLE, review.binding.deleteButton.visibility)
        assertEquals(4f, review.binding.starRatingBar.rating)
        assertEquals(TEXT, review.binding.reviewText.text.toString())
        assertEquals("(${TEXT.length}/2000자)", review.binding.reviewTextCount.text.toString())
        // Each RadioGroup's checked button tag gives the restored score_divi for its question.
        val checked = review.binding.contentLayout.children.filterIsInstance<RadioGroup>()
            .map { g -> g.findViewById<RadioButton>(g.checkedRadioButtonId).tag }.toList()
        assertEquals(listOf("2", "1"), checked)
        val delete0 = slot(review, 0).findViewById<View>(R.id.button_preview)
        assertEquals(View.VISIBLE, delete0.visibility)
        // The control's tag holds the saved file's number, which is what a delete sends.
        assertEquals(old1, (delete0.tag as ReviewRequest.DeleteFile).file_mgmt_no)

        // A slot still holding a saved file must be cleared before a new pick.
        slot(review, 0).performClick()
        assertEquals("업로드된 이미지를 수정하시려면 해당 이미지를 삭제해주세요.", dialogMessage())
        // Deleting the saved file frees slot 0 for a new pick.
        delete0.performClick()
        pick(review, slot(review, 0), "new.jpg")
        review.binding.scoreRatingBar.rating = 2f
        returnText(review, "$TEXT 한 달 입어 보니 보풀이 조금 생겼어요.")
        answerAll(review, 0)
        submitAndFinish(review)

        val stored = server.reviews()[evalNo]!!
        assertEquals("2.0", stored.get("star_score").asString)
        assertTrue(stored.get("cont").asString.endsWith("보풀이 조금 생겼어요."))
        val files = stored.getAsJsonArray("files").map { it.asString }
        // The remaining saved file moves to the front and the new one follows; the deleted file is
        // gone from the server after submit.
        assertEquals(old2, files[0])
        assertEquals("new.jpg", server.files()[files[1]]!!.name)
        assertTrue(old1 !in server.files())

        val again = open("10", evalNo)
        // Delete on a fresh edit screen removes the review and all its files, then returns
        // RESULT_OK.
        again.binding.deleteButton.performClick()
        runUntil { again.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(again).resultCode)
        assertTrue(server.reviews().isEmpty() && server.files().isEmpty())
    }

    @Test
    fun missingRatingShortTextAndMissingAnswerEachGiveTheirMessage() {
        val review = open("00")
        // Checks run in this order: rating, then at least 25 characters of text, then every
        // question answered. Each failure shows its dialog and sends nothing.
        review.binding.submitButton.performClick()
        assertEquals("별점을 선택해 주세요.", dialogMessage())
        review.binding.scoreRatingBar.rating = 5f
        returnText(review, "좋아요. 잘 입고 있어요.")
        review.binding.submitButton.performClick()
        assertEquals("상품평을 25자 이상 등록 해 주세요.", dialogMessage())
        returnText(review, TEXT)
        review.binding.contentLayout.children.filterIsInstance<RadioGroup>().first().getChildAt(0).performClick()
        review.binding.submitButton.performClick()
        assertEquals("만족도 항목을 선택 해주세요.", dialogMessage())
        assertTrue(!review.isFinishing && server.reviews().isEmpty())
        review.binding.backButton.performClick()
        assertTrue(review.isFinishing)
    }

    @Test
    fun approvedOrBestReviewSaysItCannotBeChanged() {
        val evalNo = seedReview()
        // With appr_yn Y, deleting a saved file is refused and both files stay on the server.
        server.reviews()[evalNo]!!.addProperty("appr_yn", "Y")
        val approved = open("10", evalNo)
        slot(approved, 0).findViewById<View>(R.id.button_preview).performClick()
        assertEquals("이미 승인된 리뷰는 변경할 수 없습니다.", dialogMessage())
        assertEquals(2, server.reviews()[evalNo]!!.getAsJsonArray("files").size())

        // With best_yn Y, delete is refused; confirming the dialog finishes the screen and leaves
        // the review stored.
        server.reviews()[evalNo]!!.addProperty("best_yn", "Y")
        val best = open("10", evalNo)
        best.binding.deleteButton.performClick()
        val dialog = runUntil { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } as AlertDialog? }
        assertEquals("베스트 상품평은 수정 및 삭제할 수 없습니다.", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(best.isFinishing && evalNo in server.reviews())
    }

    private fun video(name: String, millis: Long, size: Long = 1000): String {
        val uri = Uri.parse("content://media.test/$name")
        // Duration metadata is registered for this Uri with the shadow retriever, and the item
        // gets no bytes but the claimed size.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, uri), MediaMetadataRetriever.METADATA_KEY_DURATION, "$millis")
        items[name] = Triple("video/mp4", ByteArray(0), size)
        return name
    }

    @Test
    fun pickedMediaIsCheckedForSizeDurationAndOneVideo() {
        val review = open("00")
        // A claimed 11 MB is over the 10 MB image limit.
        pick(review, review.binding.addPhotoButton, "huge.jpg", size = 11L * 1024 * 1024)
        assertEquals("이미지는 10MB미만 3개까지 첨부 할 수 있습니다.", dialogMessage())
        // 4000 ms is under the 5 s minimum. The next video is 9000 ms, long enough, but its 11 MB
        // is over 10 MB.
        pick(review, review.binding.addPhotoButton, video("short.mp4", 4000))
        assertEquals("동영상은 5초 이상의 파일만 등록 가능합니다.", dialogMessage())
        pick(review, review.binding.addPhotoButton, video("big.mp4", 9000, 11L * 1024 * 1024))
        assertEquals("동영상은 10MB이하의 파일만 등록 가능합니다.", dialogMessage())

        // 65400 ms is 65 whole seconds, shown as 01:05.
        pick(review, review.binding.addPhotoButton, video("clip.mp4", 65_400))
        assertEquals(View.VISIBLE, slot(review, 0).findViewById<View>(R.id.layout_runtime).visibility)
        assertEquals("01:05", slot(review, 0).findViewById<TextView>(R.id.tv_runtime).text.toString())
        // A second video is refused, and slot 1 keeps no tag because nothing was attached there.
        pick(review, slot(review, 1), video("second.mp4", 8000))
        assertEquals("동영상은 최대 1개까지 등록 가능 합니다.", dialogMessage())
        assertEquals(null, slot(review, 1).tag)
    }
}
