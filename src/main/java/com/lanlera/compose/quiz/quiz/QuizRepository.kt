/*
 * Provides a process-wide repository that fetches quizzes and user-topic data over HTTP and saves
 * quiz state back to the server. Callers must first supply an OkHttpClient through init or
 * ensureInitialized; every request method then gets it through requireClient and runs the blocking
 * call on Dispatchers.IO. Response bodies are decoded with the shared json instance. The methods
 * report failure in different ways: quiz fetches return Result.Error, relock lookups return a
 * RelockResult case, topic lookups return null, and the two save methods throw.
 */
package com.lanlera.compose.quiz.quiz

import android.content.Context
import android.util.Log
import com.lanlera.compose.quiz.data.ApiConfig
import com.lanlera.compose.quiz.data.EncryptedPrefsManager
import com.lanlera.compose.quiz.data.NetworkModule
import com.lanlera.compose.quiz.networkResult.Result
import com.lanlera.compose.quiz.util.toHttpErrorMessage
import com.lanlera.compose.quiz.util.toUserFriendlyMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

object QuizRepository : IQuizRepository {
	/**
	 * Shared decoder: unknown response keys are skipped, and State values are decoded
	 * polymorphically, with QuizState as the only registered subclass.
	 */
	val json =
		Json {
			ignoreUnknownKeys = true
			isLenient = true
			serializersModule =
				SerializersModule {
					polymorphic(State::class) {
						subclass(QuizState::class, QuizState.serializer())
					}
				}
		}

	@Volatile
	private var client: OkHttpClient? = null

	// Store application context for resolving string resources
	@Volatile
	internal var appContext: Context? = null

	/**
	 * A null context leaves any stored appContext in place, so an earlier context is not cleared.
	 */
	fun init(
		client: OkHttpClient,
		context: Context? = null,
	) {
		this.client = client
		if (context != null) {
			this.appContext = context.applicationContext
		}
	}

	/**
	 * Ensure module-level client is initialized using NetworkModule singleton.
	 * Uses synchronized block to prevent race conditions when called from multiple coroutines.
	 */
	fun ensureInitialized(context: Context) {
		// Store context for string resolution (set BEFORE checking client to ensure it's always available)
		appContext = context.applicationContext

		// Fast path: client already initialized
		if (client != null) return

		// Slow path: synchronized initialization
		synchronized(this) {
			// Double-check after acquiring lock
			if (client != null) return

			// If building the client throws, the error is only logged and client stays null, so
			// later requests fail in requireClient with IllegalStateException.
			try {
				val appContext = context.applicationContext
				val encryptedManager = EncryptedPrefsManager(appContext)
				val clientInstance = NetworkModule.getInstance(encryptedManager.prefs)
				init(clientInstance, appContext)
				Log.i("QuizRepository", "Network client successfully initialized")
			} catch (e: Exception) {
				Log.e("QuizRepository", "Failed to initialize network client in QuizRepository: ${e.message}", e)
			}
		}
	}

	/**
	 * Also initializes the client as a side effect. Returns an empty string when no user data is
	 * stored.
	 */
	fun resolveUserId(context: Context): String {
		ensureInitialized(context)
		val userData = EncryptedPrefsManager(context.applicationContext).loadUserData()
		return userData?.id ?: ""
	}

	suspend fun fetchRelockCurrentTopic(context: Context): RelockResult {
		val userId = resolveUserId(context)
		// A missing user id is reported as AuthFailure with code 0, and no request is sent.
		if (userId.isEmpty()) {
			Log.w("QuizRepository", "No user id available for relock topic lookup")
			return RelockResult.AuthFailure(0)
		}
		return fetchRelockCurrentTopic(userId)
	}

	/**
	 * All request methods go through this check, so calling them before initialization fails fast
	 * instead of hitting a null client.
	 */
	internal fun requireClient(): OkHttpClient = client ?: throw IllegalStateException("QuizRepository is not initialized. Call init() or ensureInitialized() first.")

	override suspend fun fetchQuizzesByTopicId(topicId: String): Result<List<Quiz>> {
		// topicId is inserted into the query string as given, with no encoding.
		val url = "${ApiConfig.BASE_URL}/quizzes?topicId=$topicId"
		val request =
			Request
				.Builder()
				.url(url)
				.get()
				.build()

		return try {
			withContext(Dispatchers.IO) {
				requireClient().newCall(request).execute().use { response ->
					if (response.isSuccessful) {
						// An absent body becomes an empty string; decoding that throws, and the
						// outer catch turns it into Result.Error.
						val responseBody = response.body?.string().orEmpty()
						val quizResponse = json.decodeFromString<QuizResponse>(responseBody)
						Result.Success(quizResponse.quizzes)
					} else {
						Log.e("QuizRepository", "Error fetching quizzes: ${response.message}")
						// Without a stored context, the raw HTTP reason phrase is used instead of
						// the localized message. The status code is kept either way.
						val errorMessage =
							appContext?.let {
								response.code.toHttpErrorMessage(it)
							} ?: response.message

						Result.Error(
							errorMessage,
							response.code,
						)
					}
				}
			}
		} catch (e: CancellationException) {
			// Re-throw cancellation to properly handle coroutine cancellation
			throw e
		} catch (e: Exception) {
			// This also catches IllegalStateException from requireClient and decoding errors.
			// These produce a Result.Error without a status code.
			Log.e("QuizRepository", "Exception occurred: ${e.message}", e)
			val errorMessage =
				appContext?.let {
					e.toUserFriendlyMessage(it)
				} ?: e.message ?: "Failed to fetch quizzes"

			Result.Error(message = errorMessage)
		}
	}

	/**
	 * Save only the quiz state (without score) to the API.
	 * @param userId User identifier
	 * @param topicId Topic identifier
	 * @param state Serialized quiz state as JsonElement
	 * @return Updated UserTopic from server
	 * @throws Exception if the HTTP request fails or response is not parseable
	 */
	override suspend fun saveQuizState(
		userId: String,
		topicId: String,
		state: JsonElement,
	): UserTopic {
		// Same endpoint and PATCH method as saveQuizStateAndScore; only the body shape differs.
		val url = "${ApiConfig.BASE_URL}/user/$userId/topic/$topicId"
		val requestBody =
			buildJsonObject {
				// The body is {"state": <state>}, with the given JSON placed as is.
				put("state", state)
			}.toString()

		val request =
			Request
				.Builder()
				.url(url)
				.addHeader("Content-Type", "application/json")
				.patch(requestBody.toRequestBody("application/json".toMediaTypeOrNull()))
				.build()

		return try {
			withContext(Dispatchers.IO) {
				requireClient().newCall(request).execute().use { response ->
					if (response.isSuccessful) {
						val responseBody = response.body?.string().orEmpty()
						json.decodeFromString<UserTopic>(responseBody)
					} else {
						Log.e("QuizRepository", "Error saving quiz state: ${response.code} - ${response.message}")
						// The HTTP status is carried in the exception message. The catch below
						// logs it and rethrows it to the caller.
						throw Exception("Save quiz state failed: HTTP ${response.code}")
					}
				}
			}
		} catch (e: CancellationException) {
			throw e
		} catch (e: Exception) {
			Log.e("QuizRepository", "Exception occurred: ${e.message}", e)
			throw e
		}
	}

	override suspend fun saveQuizStateAndScore(
		userId: String,
		topicId: String,
		time: String,
		points: Int,
		state: JsonElement,
	): UserTopic {
		val url = "${ApiConfig.BASE_URL}/user/$userId/topic/$topicId"
		// The state is nested one level deeper than in saveQuizState. For time "01:30" and points
		// 8 the body is
		// {"state":{"stateQuiz":<state>,"score":{"totalTime":"01:30","totalPoints":8}}}.
		val requestBody =
			buildJsonObject {
				put(
					"state",
					buildJsonObject {
						put("stateQuiz", state)
						put(
							"score",
							buildJsonObject {
								put("totalTime", time)
								put("totalPoints", points)
							},
						)
					},
				)
			}.toString()

		val request =
			Request
				.Builder()
				.url(url)
				.addHeader("Content-Type", "application/json")
				.patch(requestBody.toRequestBody("application/json".toMediaTypeOrNull()))
				.build()
		// There is no try/catch here, so network, initialization and decoding exceptions reach the
		// caller without being logged by this method.
		return withContext(Dispatchers.IO) {
			requireClient().newCall(request).execute().use { response ->
				if (response.isSuccessful) {
					val responseBody = response.body?.string() ?: ""
					json.decodeFromString<UserTopic>(responseBody)
				} else {
					throw Exception("")
				}
			}
		}
	}

	override suspend fun fetchRelockCurrentTopic(userId: String): RelockResult {
		val url = "${ApiConfig.BASE_URL}/users/$userId/relock-current"
		val request =
			Request
				.Builder()
				.url(url)
				.get()
				.build()

		return try {
			withContext(Dispatchers.IO) {
				requireClient().newCall(request).execute().use { response ->
					if (response.isSuccessful) {
						val responseBody = response.body?.string().orEmpty()
						val relockResponse = json.decodeFromString<RelockCurrentResponse>(responseBody)
						// A successful response with a null topicId is a valid "nothing to relock"
						// answer, not an error.
						if (relockResponse.topicId != null) {
							RelockResult.Success(relockResponse.topicId)
						} else {
							RelockResult.NoTopics
						}
					} else if (response.code == 401 || response.code == 403) {
						Log.e("QuizRepository", "Auth error fetching relock current topic: ${response.code}")
						RelockResult.AuthFailure(response.code)
					} else {
						Log.e("QuizRepository", "Error fetching relock current topic: ${response.message}")
						RelockResult.TransientFailure()
					}
				}
			}
		} catch (e: CancellationException) {
			throw e
		} catch (e: Exception) {
			Log.e("QuizRepository", "Exception occurred: ${e.message}", e)
			// Thrown exceptions are kept as the cause of the TransientFailure, unlike the
			// non-success status branch above.
			RelockResult.TransientFailure(e)
		}
	}

	override suspend fun fetchTopicsByUserIdAndTopicId(
		userId: String,
		topicId: String,
	): UserTopic? {
		val url = "${ApiConfig.BASE_URL}/users/$userId/topics/$topicId"
		val request =
			Request
				.Builder()
				.url(url)
				.get()
				.build()

		// A non-success status and any exception thrown during the call or the decoding both end
		// up as null, so callers cannot tell "not found" from a failure.
		return try {
			withContext(Dispatchers.IO) {
				requireClient().newCall(request).execute().use { response ->
					if (response.isSuccessful) {
						val responseBody = response.body?.string() ?: ""
						json.decodeFromString<UserTopic>(responseBody)
					} else {
						// Logs under a different tag from the rest of this object.
						Log.e("TopicRepository", "Error fetching topics: ${response.message}")
						null
					}
				}
			}
		} catch (e: Exception) {
			Log.e("TopicRepository", "Exception occurred: ${e.message}", e)
			null
		}
	}
}
