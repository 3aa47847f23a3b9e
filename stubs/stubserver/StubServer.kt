// Stand-in for the two servers the app talks to and that can't be had here: the OpenID Connect sign-in
// server (token, userinfo, logout; ApiService.getClientAuthV2) and the office's documents API (dossiers,
// axes, valeurs, scans; ApiService.getClient / getClientScan). One local HTTP server on 127.0.0.1 and a
// free port serves both: auth under /auth/, API under /api/. Its data is stub-server-data.json beside it.
package stubserver

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.InputStreamReader
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class StubServer private constructor() {

    class User(val username: String = "", val password: String = "", val name: String = "", val email: String = "")
    class Dossier(val id: String = "", val owner: String = "", val nom: String = "", val ocr: Boolean = false, val protegeparmotdepasse: Boolean = false)
    class Axe(val id: String = "", val dossier: String = "", val code: String = "", val intitule: String = "")
    class Valeur(val id: String = "", val axe: String = "", val code: String = "", val intitule: String = "")
    class Data(val users: List<User> = listOf(), val dossiers: List<Dossier> = listOf(), val axes: List<Axe> = listOf(), val valeurs: List<Valeur> = listOf())

    /** A token issued by the server: its user, its session (one sign-in), its kind and its expiry (epoch s). */
    private class Token(val user: String, val session: String, val refresh: Boolean, @Volatile var exp: Long)

    /** A call as read: its body is always read in full first, so the client can finish sending it. */
    private class Req(val method: String, val path: List<String>, val query: Map<String, String>, val body: ByteArray, val authorization: String?) {
        val form: Map<String, String> get() = params(String(body, Charsets.UTF_8))
    }

    private class Reply(val code: Int, val body: Any? = null)

    val data: Data = StubServer::class.java.getResourceAsStream("stub-server-data.json")!!.use {
        gson.fromJson(InputStreamReader(it, Charsets.UTF_8), Data::class.java)
    }

    /** Scans received and kept (POST scans answered 201): each the parsed JSON body (DocumentDTO). */
    val scans: MutableList<JsonObject> = CopyOnWriteArrayList()

    /** Every call received, as "METHOD /path -> code" (e.g. "GET /api/dossiers -> 401"), in order. */
    val calls: MutableList<String> = CopyOnWriteArrayList()

    /** When true the token endpoint answers 500 (the sign-in's server error). */
    @Volatile var failAuthWith500 = false
    /** Lifetimes (seconds) of the tokens issued from now on; a negative one issues already expired tokens. */
    @Volatile var accessTokenSeconds = 300L
    @Volatile var refreshTokenSeconds = 1800L

    private val tokens = HashMap<String, Token>()      // guarded by itself
    private val endedSessions = HashSet<String>()       // guarded by tokens
    private val secret = ByteArray(32).also { SecureRandom().nextBytes(it) }
    private val executor: ExecutorService = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
    private val server: HttpServer

    init {
        var created: HttpServer? = null
        // Created and started from a daemon thread: the server's own threads inherit it, so a JVM can exit.
        val starter = Thread {
            created = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
                createContext("/auth/") { handle(it, ::auth) }
                createContext("/api/") { handle(it, ::api) }
                executor = this@StubServer.executor
                start()
            }
        }
        starter.isDaemon = true
        starter.start()
        starter.join()
        server = created ?: throw IllegalStateException("stub server did not start")
    }

    val port: Int get() = server.address.port
    val authUrl: String get() = "http://127.0.0.1:$port/auth/"
    val apiUrl: String get() = "http://127.0.0.1:$port/api/"

    /** Points the app at this server: system properties capture.auth.url and capture.api.url. */
    fun pointApp(): StubServer {
        System.setProperty("capture.auth.url", authUrl)
        System.setProperty("capture.api.url", apiUrl)
        return this
    }

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
    }

    /** The user's current access tokens expire: their next API call gets 401. */
    fun expireAccessTokens(username: String) = expire(username, refresh = false)

    /** The user's current refresh tokens expire on the server: a refresh with them gets 400 invalid_grant. */
    fun expireRefreshTokens(username: String) = expire(username, refresh = true)

    private fun expire(username: String, refresh: Boolean) = synchronized(tokens) {
        tokens.values.filter { it.user == username && it.refresh == refresh }.forEach { it.exp = now() - 1 }
    }

    private fun handle(ex: HttpExchange, route: (Req) -> Reply) {
        try {
            val reply = try {
                val segments = ex.requestURI.rawPath.removePrefix(ex.httpContext.path).split('/').filter { it.isNotEmpty() }.map { decode(it.replace("+", "%2B")) }
                route(Req(ex.requestMethod, segments, params(ex.requestURI.rawQuery.orEmpty()), ex.requestBody.readBytes(), ex.requestHeaders.getFirst("Authorization")))
            } catch (e: Exception) { Reply(500, mapOf("error" to "server_error", "error_description" to e.toString())) }
            calls.add("${ex.requestMethod} ${ex.requestURI.path} -> ${reply.code}")
            val bytes = when (val b = reply.body) { null -> ByteArray(0); is String -> b.toByteArray(Charsets.UTF_8); else -> gson.toJson(b).toByteArray(Charsets.UTF_8) }
            if (reply.code == 401) ex.responseHeaders.add("WWW-Authenticate", "Bearer")
            if (bytes.isNotEmpty()) ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(reply.code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
        } finally {
            ex.close()
        }
    }

    // ---- Sign-in server: token, userinfo, logout

    private fun auth(req: Req): Reply = when {
        // Only grant_type and the credentials or refresh token are read. client_id, client_secret
        // and scope are ignored, although an OAuth 2.0 server checks the client. The token reply
        // also lacks the Cache-Control: no-store header that such servers send.
        req.path == listOf("token") && req.method == "POST" -> token(req.form)
        // Userinfo answers only GET here. An OpenID Connect server must also accept POST, which
        // gets 404 in this stub.
        req.path == listOf("userinfo") && req.method == "GET" -> {
            val user = bearerUser(req)
            if (user == null) unauthorized()
            else Reply(200, mapOf("sub" to user.username, "name" to user.name, "email" to user.email,
                "preferred_username" to user.username, "email_verified" to true,
                "given_name" to user.name.substringBefore(' '), "family_name" to user.name.substringAfter(' ')))
        }
        req.path == listOf("logout") && req.method == "POST" -> {
            val refresh = req.form["refresh_token"]
            synchronized(tokens) { tokens[refresh]?.let { endedSessions.add(it.session) } }
            Reply(204)
        }
        else -> Reply(404, mapOf("error" to "not_found"))
    }

    private fun token(form: Map<String, String>): Reply {
        if (failAuthWith500) return Reply(500, mapOf("error" to "server_error", "error_description" to "Stand-in failure"))
        return when (form["grant_type"]) {
            "password" -> {
                val user = data.users.find { it.username == form["username"] && it.password == form["password"] }
                if (user == null) invalidGrant("Invalid user credentials") else Reply(200, issue(user.username, UUID.randomUUID().toString()))
            }
            "refresh_token" -> synchronized(tokens) {
                val old = tokens[form["refresh_token"]]
                if (old == null || !old.refresh || old.exp <= now() || old.session in endedSessions) invalidGrant("Token is not active")
                else {
                    tokens.remove(form["refresh_token"])   // rotated: the old refresh token stops working
                    Reply(200, issue(old.user, old.session))
                }
            }
            else -> Reply(400, mapOf("error" to "unsupported_grant_type", "error_description" to "Unsupported grant_type"))
        }
    }

    private fun issue(username: String, session: String): Map<String, Any> {
        val access = jwt(username, session, "Bearer", now() + accessTokenSeconds)
        val refresh = jwt(username, session, "Refresh", now() + refreshTokenSeconds)
        return mapOf("access_token" to access, "expires_in" to accessTokenSeconds, "refresh_expires_in" to refreshTokenSeconds,
            "refresh_token" to refresh, "token_type" to "Bearer", "session_state" to session, "scope" to "openid profile email")
    }

    /**
     * Tokens are signed with a random per-run HS256 secret, and no discovery document or signing
     * keys are served, unlike an OpenID Connect provider that publishes them. A client can
     * therefore read these tokens but cannot verify them.
     */
    private fun jwt(username: String, session: String, typ: String, exp: Long): String {
        val b64 = Base64.getUrlEncoder().withoutPadding()
        val header = b64.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val payload = b64.encodeToString(gson.toJson(mapOf("jti" to UUID.randomUUID().toString(), "exp" to exp, "iat" to now(),
            "sub" to username, "typ" to typ, "sid" to session, "preferred_username" to username)).toByteArray(Charsets.UTF_8))
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }
        val token = "$header.$payload." + b64.encodeToString(mac.doFinal("$header.$payload".toByteArray()))
        synchronized(tokens) { tokens[token] = Token(username, session, typ == "Refresh", exp) }
        return token
    }

    /** The user of the request's "Authorization: Bearer <access token>" when it is active, else null. */
    private fun bearerUser(req: Req): User? {
        val value = req.authorization ?: return null
        if (!value.startsWith("Bearer ", ignoreCase = true)) return null
        val t = synchronized(tokens) {
            tokens[value.substring(7).trim()]?.takeIf { !it.refresh && it.exp > now() && it.session !in endedSessions }
        } ?: return null
        return data.users.find { it.username == t.user }
    }

    // ---- Documents API: dossiers, axes, valeurs, scans

    private fun api(req: Req): Reply {
        val user = bearerUser(req) ?: return unauthorized()
        val mine = data.dossiers.filter { it.owner == user.username }
        val (method, path) = req.method to req.path
        return when {
            path == listOf("dossiers") && method == "GET" -> {
                val q = req.query["query"].orEmpty()
                Reply(200, mine.filter { it.nom.contains(q, ignoreCase = true) }.map {
                    mapOf("id" to it.id, "nom" to it.nom, "ocr" to it.ocr, "protegeparmotdepasse" to it.protegeparmotdepasse)
                })
            }
            path.size == 3 && path[0] == "dossiers" && path[2] == "axes" && method == "GET" -> {
                if (mine.none { it.id == path[1] }) notFound("dossier")
                else Reply(200, data.axes.filter { it.dossier == path[1] }.map { mapOf("id" to it.id, "code" to it.code, "intitule" to it.intitule) })
            }
            path.size == 5 && path[0] == "dossiers" && path[2] == "axes" && path[4] == "valeurs" && method == "GET" -> when {
                mine.none { it.id == path[1] } -> notFound("dossier")
                data.axes.none { it.id == path[3] && it.dossier == path[1] } -> notFound("axe")
                else -> Reply(200, data.valeurs.filter { it.axe == path[3] }.map { mapOf("id" to it.id, "code" to it.code, "intitule" to it.intitule) })
            }
            path == listOf("scans") && method == "POST" -> scan(req, mine)
            else -> notFound("resource")
        }
    }

    private fun scan(req: Req, mine: List<Dossier>): Reply {
        val body = try {
            gson.fromJson(String(req.body, Charsets.UTF_8), JsonObject::class.java)
        } catch (e: Exception) { null } ?: return badRequest("Body is not a JSON object")
        fun str(name: String) = body.get(name)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
        if (mine.none { it.id == str("idChiffreDossier") }) return Reply(403, mapOf("error" to "forbidden", "error_description" to "Dossier not allowed"))
        if (str("nom").isBlank()) return badRequest("nom is empty")
        val pdf = try { Base64.getDecoder().decode(str("fichier")) } catch (e: IllegalArgumentException) { null }
        if (pdf == null || pdf.size < 4 || String(pdf, 0, 4, Charsets.ISO_8859_1) != "%PDF") return badRequest("fichier is not a base64 PDF")
        val id = synchronized(scans) { scans.add(body); scans.size }
        return Reply(201, mapOf("id" to id.toString(), "statut" to "recu"))
    }

    // ---- Helpers

    private fun now() = System.currentTimeMillis() / 1000
    private fun unauthorized() = Reply(401, mapOf("error" to "unauthorized", "error_description" to "Missing or invalid bearer token"))
    private fun invalidGrant(description: String) = Reply(400, mapOf("error" to "invalid_grant", "error_description" to description))
    private fun badRequest(description: String) = Reply(400, mapOf("error" to "bad_request", "error_description" to description))
    private fun notFound(what: String) = Reply(404, mapOf("error" to "not_found", "error_description" to "Unknown $what"))

    companion object {
        private val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

        private fun params(s: String): Map<String, String> = s.split('&').filter { it.isNotEmpty() }.associate {
            decode(it.substringBefore('=')) to decode(it.substringAfter('=', ""))
        }
        private fun decode(s: String): String = URLDecoder.decode(s, "UTF-8")

        /** Starts a server on 127.0.0.1 and a free port. */
        fun start(): StubServer = StubServer()
    }
}
